// Stand-in for NeoForge's FMLEnvironment: the stand-in runs an integrated server with its client in one JVM.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * This is fixed here, while NeoForge sets it from the game that is running.
     */
    public static final Dist dist = Dist.CLIENT;
}
