/*
 * Carries the client's access token as a single UTF string. The codec writes and reads it with a
 * 512-character cap, and the server handler checks the same limit again.
 */
package ru.zalvenex.azauthmod.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Пакет от клиента → сервер.
 * Содержит токен доступа из лаунчера.
 */
public record TokenPayload(String accessToken) implements CustomPacketPayload {

    public static final Type<TokenPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("azauthmod", "token"));

    /**
     * readUtf with a maximum throws on a longer string, and writeUtf refuses to encode one, so an
     * oversized token fails at the codec.
     */
    public static final StreamCodec<FriendlyByteBuf, TokenPayload> STREAM_CODEC =
        StreamCodec.of(
            (buf, pl) -> buf.writeUtf(pl.accessToken(), 512),
            buf      -> new TokenPayload(buf.readUtf(512))
        );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
