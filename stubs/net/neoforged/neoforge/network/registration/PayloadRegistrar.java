// Stand-in for NeoForge's payload registrar: keeps each payload's codec and handler for the side it goes to,
// and hands a sent payload, encoded and decoded again, to that handler.
package net.neoforged.neoforge.network.registration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private record Registration<T extends CustomPacketPayload>(
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {

        @SuppressWarnings("unchecked")
        void handle(CustomPacketPayload payload, IPayloadContext context) {
            FriendlyByteBuf buf = new FriendlyByteBuf();
            codec.encode(buf, (T) payload);
            handler.handle(codec.decode(buf), context);
        }
    }

    private final Map<List<Object>, Registration<?>> registrations = new ConcurrentHashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar configurationToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        registrations.put(List.of(PacketFlow.CLIENTBOUND, type), new Registration<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar configurationToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        registrations.put(List.of(PacketFlow.SERVERBOUND, type), new Registration<>(codec, handler));
        return this;
    }

    public void handle(PacketFlow flow, CustomPacketPayload payload, IPayloadContext context) {
        // A payload with no registration for its side makes get return null, so this throws
        // NullPointerException, where NeoForge disconnects the connection.
        registrations.get(List.of(flow, payload.type())).handle(payload, context);
    }
}
