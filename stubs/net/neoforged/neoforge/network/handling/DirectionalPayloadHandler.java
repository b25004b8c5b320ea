// Stand-in for NeoForge's handler that picks the client's or the server's handler by the side a payload goes to.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.PacketFlow;

public record DirectionalPayloadHandler<T>(IPayloadHandler<T> clientSide, IPayloadHandler<T> serverSide)
        implements IPayloadHandler<T> {

    @Override
    public void handle(T payload, IPayloadContext context) {
        (context.flow() == PacketFlow.CLIENTBOUND ? clientSide : serverSide).handle(payload, context);
    }
}
