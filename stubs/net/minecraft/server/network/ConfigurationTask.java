// Stand-in for Minecraft's configuration task: a step a joining player goes through before the game.
package net.minecraft.server.network;

import net.minecraft.resources.ResourceLocation;

public interface ConfigurationTask {
    Type type();

    record Type(ResourceLocation id) {}
}
