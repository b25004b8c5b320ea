// Stand-in for Minecraft's server side of a joining player's connection in the configuration phase:
// runs the configuration tasks that the mods register, one after another, and lets the player into
// the game (joined) once the last one is finished.
package net.minecraft.server.network;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.configuration.ICustomConfigurationTask;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;

public class ServerConfigurationPacketListenerImpl {
    private final GameProfile owner;
    private final Connection connection;
    private final Queue<ICustomConfigurationTask> tasks = new ConcurrentLinkedQueue<>();
    public final CompletableFuture<Void> joined = new CompletableFuture<>();

    public ServerConfigurationPacketListenerImpl(GameProfile owner, Connection connection) {
        this.owner = owner;
        this.connection = connection;
    }

    public GameProfile getOwner() { return owner; }

    public Connection getConnection() { return connection; }

    /** Asks the mods on the bus for their tasks and starts the first. */
    public void startConfiguration(IEventBus modBus) {
        tasks.addAll(modBus.post(new RegisterConfigurationTasksEvent(this)).tasks);
        startNextTask();
    }

    public void finishCurrentTask(ConfigurationTask.Type type) {
        if (!tasks.remove().type().equals(type)) throw new IllegalStateException("Not the current task: " + type);
        startNextTask();
    }

    private void startNextTask() {
        ICustomConfigurationTask next = tasks.peek();
        if (next == null) joined.complete(null);
        else next.run(payload -> connection.send(PacketFlow.CLIENTBOUND, payload));
    }
}
