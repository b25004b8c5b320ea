// Stand-in for NeoForge's event that collects the configuration tasks of a joining player.
package net.neoforged.neoforge.network.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.neoforged.neoforge.network.configuration.ICustomConfigurationTask;

public class RegisterConfigurationTasksEvent {
    private final ServerConfigurationPacketListenerImpl listener;
    public final List<ICustomConfigurationTask> tasks = new ArrayList<>();

    public RegisterConfigurationTasksEvent(ServerConfigurationPacketListenerImpl listener) { this.listener = listener; }

    public ServerConfigurationPacketListenerImpl getListener() { return listener; }

    public void register(ICustomConfigurationTask task) { tasks.add(task); }
}
