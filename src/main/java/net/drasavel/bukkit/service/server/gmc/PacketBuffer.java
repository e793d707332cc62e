/*
 * Reads and writes game-protocol strings on a Netty ByteBuf through its own VarInt coding, so
 * reads consume from and writes append to that buffer's indexes.
 */
package net.drasavel.bukkit.service.server.gmc;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * The payload of the client channel: strings as in the game protocol, a VarInt byte length
 * followed by the UTF-8 bytes.
 */
public class PacketBuffer {
    private final ByteBuf buf;

    public PacketBuffer(ByteBuf buf) {
        this.buf = buf;
    }

    /**
     * Reads a string of at most maxLength characters; a longer or negative length throws.
     */
    public String readStringFromBuffer(int maxLength) {
        int length = readVarInt();
        // The byte length is capped at four bytes per character before decoding, e.g. maxLength 16
        // allows 64 bytes; the character count is checked again after decoding.
        if (length < 0 || length > maxLength * 4) {
            throw new IllegalArgumentException("String of " + length + " bytes, at most " + maxLength * 4 + " allowed");
        }
        String string = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (string.length() > maxLength) {
            throw new IllegalArgumentException("String of " + string.length() + " characters, at most " + maxLength + " allowed");
        }
        return string;
    }

    public PacketBuffer writeString(String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        buf.writeBytes(bytes);
        return this;
    }

    public int readableBytes() {
        return buf.readableBytes();
    }

    public PacketBuffer readBytes(byte[] destination) {
        buf.readBytes(destination);
        return this;
    }

    private int readVarInt() {
        int value = 0;
        // Seven value bits per byte, lowest group first, with the high bit meaning more bytes
        // follow; at most five bytes, e.g. 0xAC 0x02 gives 44 + (2 << 7) = 300.
        for (int shift = 0; shift < 35; shift += 7) {
            byte part = buf.readByte();
            value |= (part & 0x7F) << shift;
            if ((part & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("VarInt too big");
    }

    private void writeVarInt(int value) {
        // The unsigned shift makes a negative value end after five bytes instead of looping
        // forever.
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }
}
