// Stand-in for NeoForge's mod container: a mod's SERVER config loads from serverconfig/<modid>-server.toml
// in the game folder.
package net.neoforged.fml;

import java.nio.file.Path;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Path gameDir;

    public ModContainer(String modId, Path gameDir) {
        this.modId = modId;
        this.gameDir = gameDir;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        // The type is ignored here, unlike NeoForge, which keeps each config type apart.
        spec.load(gameDir.resolve("serverconfig").resolve(modId + "-server.toml"));
    }
}
