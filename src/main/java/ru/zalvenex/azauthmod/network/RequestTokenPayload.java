package ru.zalvenex.azauthmod.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Пустой пакет от сервера → клиент.
 * Просто сигнал "пришли токен". Данных не несёт.
 */
public record RequestTokenPayload() implements CustomPacketPayload {

    /**
     * Each side matches the packet to its handler by this id, so both must use the same one. The
     * codec writes and reads zero bytes.
     */
    public static final Type<RequestTokenPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("azauthmod", "request_token"));

    // unit() = кодек "ничего не читать и не писать"
    public static final StreamCodec<ByteBuf, RequestTokenPayload> STREAM_CODEC =
        StreamCodec.unit(new RequestTokenPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
