package ru.zalvenex.azauthmod.example;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import ru.zalvenex.azauthmod.AzAuthMod;

/**
 * The start: does NeoForge's part with the stand-ins in stubs/, as an integrated server and its client in one JVM.
 * Loads the mod with its config from serverconfig/azauthmod-server.toml, lets the player named on the command line
 * (Steve if none) join with the launcher's -DAZAUTH_TOKEN and prints whether they got into the game.
 */
public final class AzAuthExample {

    /**
     * Uses the working directory as the game folder, so the config is read from or written to
     * ./serverconfig there.
     */
    public static void main(String[] args) throws Exception {
        String name = args.length > 0 ? args[0] : "Steve";
        System.out.println(name + " " + outcome(join(Path.of(""), name)));
    }

    /** Loads the mod from the game folder as NeoForge does, registers its payloads and lets the player join. */
    public static ServerConfigurationPacketListenerImpl join(Path gameDir, String name) {
        IEventBus modBus = new EventBus();
        // The mod must be constructed before the post below, so that its listeners are already on
        // the bus when payloads are registered.
        new AzAuthMod(modBus, new ModContainer(AzAuthMod.MOD_ID, gameDir));
        PayloadRegistrar registrar = new PayloadRegistrar();
        modBus.post(new RegisterPayloadHandlersEvent(registrar));

        ServerConfigurationPacketListenerImpl player =
            new ServerConfigurationPacketListenerImpl(new GameProfile(name), new Connection(registrar));
        // This must come after payload registration, because the connection looks up each
        // payload's handler in that registrar.
        player.startConfiguration(modBus);
        return player;
    }

    /** Waits until the player got into the game or was disconnected. */
    public static String outcome(ServerConfigurationPacketListenerImpl player) throws Exception {
        CompletableFuture<Component> disconnected = player.getConnection().disconnected;
        CompletableFuture.anyOf(player.joined, disconnected).get(60, TimeUnit.SECONDS);
        // The disconnect is checked first, so a player who got in and was disconnected later
        // reports the disconnect. get throws TimeoutException if neither happens within 60
        // seconds.
        return disconnected.isDone()
            ? "was disconnected: " + disconnected.join().getString()
            : "got into the game";
    }
}
