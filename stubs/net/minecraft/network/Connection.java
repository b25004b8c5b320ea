// Stand-in for Minecraft's network connection, between an integrated server and its client in one JVM:
// each payload is encoded with its codec, decoded and handed to the handler registered for the side it
// goes to. Records the disconnect and its message.
package net.minecraft.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class Connection {
    private final PayloadRegistrar registrar;
    public final CompletableFuture<Component> disconnected = new CompletableFuture<>();

    public Connection(PayloadRegistrar registrar) { this.registrar = registrar; }

    public void send(PacketFlow flow, CustomPacketPayload payload) {
        registrar.handle(flow, payload, new IPayloadContext() {
            @Override
            public Connection connection() { return Connection.this; }

            @Override
            public PacketFlow flow() { return flow; }

            @Override
            public void reply(CustomPacketPayload answer) {
                send(flow == PacketFlow.CLIENTBOUND ? PacketFlow.SERVERBOUND : PacketFlow.CLIENTBOUND, answer);
            }

            @Override
            public void disconnect(Component reason) { disconnected.complete(reason); }

            @Override
            public void enqueueWork(Runnable work) { work.run(); }
        });
    }
}
