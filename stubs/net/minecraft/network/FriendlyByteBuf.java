// Stand-in for Minecraft's FriendlyByteBuf: a Netty heap buffer with length-prefixed UTF-8 strings.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {

    public FriendlyByteBuf() { super(UnpooledByteBufAllocator.DEFAULT, 64, Integer.MAX_VALUE); }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        if (s.length() > maxLength)
            throw new IllegalArgumentException("String too big (" + s.length() + " > " + maxLength + " characters)");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        // Prefixes the byte count with a four-byte int, where Minecraft's FriendlyByteBuf writes a
        // VarInt.
        writeInt(bytes.length).writeBytes(bytes);
        return this;
    }

    public String readUtf(int maxLength) {
        String s = readCharSequence(readInt(), StandardCharsets.UTF_8).toString();
        if (s.length() > maxLength)
            throw new IllegalStateException("String too big (" + s.length() + " > " + maxLength + " characters)");
        return s;
    }
}
