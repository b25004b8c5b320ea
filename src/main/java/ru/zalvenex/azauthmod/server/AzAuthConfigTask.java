/*
 * Configuration task that runs once for each connecting player. It stores the player's
 * configuration listener in the shared pending map under the player name, then sends the empty
 * token request. The task stays open until ServerTokenHandler finishes it or disconnects the
 * client.
 */
package ru.zalvenex.azauthmod.server;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.network.ConfigurationTask;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.neoforged.neoforge.network.configuration.ICustomConfigurationTask;

import ru.zalvenex.azauthmod.network.RequestTokenPayload;

public record AzAuthConfigTask(ServerConfigurationPacketListenerImpl listener)
        implements ICustomConfigurationTask {

    public static final ConfigurationTask.Type TYPE =
        new ConfigurationTask.Type(ResourceLocation.fromNamespaceAndPath("azauthmod", "auth_task"));

    @Override
    public void run(Consumer<CustomPacketPayload> sender) {
        // Сохраняем listener и отправляем клиенту запрос токена
        String username = listener.getOwner().getName();
        // The map is keyed by name, so a second connection with the same name replaces the earlier
        // entry. The handler later finds the entry by its connection, not by its name.
        ServerTokenHandler.PENDING_LISTENERS.put(username, listener);
        // run does not finish the task, so configuration waits here until finishCurrentTask is
        // called with TYPE.
        sender.accept(new RequestTokenPayload());
    }

    @Override
    public ConfigurationTask.Type type() { return TYPE; }
}
