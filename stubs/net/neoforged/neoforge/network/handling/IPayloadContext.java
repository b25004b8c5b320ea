// Stand-in for NeoForge's payload context: the connection a payload came on and what a handler may do with it.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface IPayloadContext {
    Connection connection();

    PacketFlow flow();

    void reply(CustomPacketPayload payload);

    void disconnect(Component reason);

    void enqueueWork(Runnable work);
}
