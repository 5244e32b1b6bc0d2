// Stand-in for PacketCodecs: primitive codecs writing real bytes on a Netty buffer.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public final class class_9135 {
    private class_9135() {}

    public static final class_9139<ByteBuf, Boolean> field_48547 = class_9139.method_56438((v, b) -> b.writeBoolean(v), ByteBuf::readBoolean);
    public static final class_9139<ByteBuf, Integer> field_49675 = class_9139.method_56438((v, b) -> b.writeInt(v), ByteBuf::readInt);
    public static final class_9139<ByteBuf, Float> field_48552 = class_9139.method_56438((v, b) -> b.writeFloat(v), ByteBuf::readFloat);
    /** VarInt byte length, then UTF-8. */
    public static final class_9139<ByteBuf, String> field_48554 = class_9139.method_56438((v, b) -> {
        byte[] bytes = v.getBytes(StandardCharsets.UTF_8);
        writeVarInt(b, bytes.length);
        b.writeBytes(bytes);
    }, b -> {
        int n = readVarInt(b);
        // Checks the length only against the readable bytes and throws IllegalStateException,
        // unlike Minecraft's PacketCodecs.STRING, which also caps strings at 32767 characters on
        // both write and read.
        if (n < 0 || n > b.readableBytes()) throw new IllegalStateException("Bad string length " + n);
        byte[] bytes = new byte[n];
        b.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    });

    private static void writeVarInt(ByteBuf b, int v) {
        while ((v & ~0x7F) != 0) {
            b.writeByte((v & 0x7F) | 0x80);
            v >>>= 7;
        }
        b.writeByte(v);
    }

    private static int readVarInt(ByteBuf b) {
        int v = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte x = b.readByte();
            v |= (x & 0x7F) << shift;
            if ((x & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarInt too big");
    }
}
