/*
 * Mod entry point that wires a token handshake into the configuration phase. It registers the
 * server config and two payloads under channel version "1": an empty server-to-client request and
 * a client-to-server token reply. It also adds one configuration task for each connecting player.
 * That task sends the request, the client replies with its token, and the server handler then
 * either finishes the task or disconnects the player.
 */
package ru.zalvenex.azauthmod;

import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.DirectionalPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.zalvenex.azauthmod.client.ClientTokenHandler;
import ru.zalvenex.azauthmod.network.RequestTokenPayload;
import ru.zalvenex.azauthmod.network.TokenPayload;
import ru.zalvenex.azauthmod.server.AzAuthConfigTask;
import ru.zalvenex.azauthmod.server.ServerTokenHandler;

@Mod("azauthmod")
public class AzAuthMod {

    public static final String MOD_ID = "azauthmod";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    public AzAuthMod(IEventBus modBus, ModContainer container) {
        // A SERVER-type config belongs to the running server, so the values the handlers read
        // through AzAuthConfig.SERVER come from that server's file.
        container.registerConfig(ModConfig.Type.SERVER, AzAuthConfig.SERVER_SPEC);
        modBus.addListener(this::registerPayloads);
        modBus.addListener(this::registerConfigurationTasks);
        LOGGER.info("[AzAuthMod] Загружен ({})",
            FMLEnvironment.dist.isDedicatedServer() ? "СЕРВЕР" : "КЛИЕНТ");
    }

    @SubscribeEvent
    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both sides must register the same version string for these payload channels to match.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.configurationToClient(
            RequestTokenPayload.TYPE, RequestTokenPayload.STREAM_CODEC,
            new DirectionalPayloadHandler<>(
                (pl, ctx) -> {
                    // The dist check keeps the client-only ClientTokenHandler from being created
                    // on a dedicated server. The second handler is empty because this payload only
                    // travels to the client.
                    if (FMLEnvironment.dist == Dist.CLIENT)
                        new ClientTokenHandler().onRequestToken(pl, ctx);
                },
                (pl, ctx) -> {}
            )
        );
        // One handler instance serves every connection. Its pending map is static, so the instance
        // itself keeps no per-connection state.
        ServerTokenHandler serverHandler = new ServerTokenHandler();
        registrar.configurationToServer(
            TokenPayload.TYPE, TokenPayload.STREAM_CODEC,
            new DirectionalPayloadHandler<>(
                (pl, ctx) -> {},
                (pl, ctx) -> serverHandler.onToken(pl, ctx)
            )
        );
    }

    @SubscribeEvent
    private void registerConfigurationTasks(RegisterConfigurationTasksEvent event) {
        // The cast relies on the listener being the vanilla configuration listener, which the task
        // needs for getOwner and the handler needs for getConnection and finishCurrentTask.
        event.register(new AzAuthConfigTask((ServerConfigurationPacketListenerImpl) event.getListener()));
    }
}
