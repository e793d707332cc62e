// Stand-in for Minecraft 1.16.1 server internals (NMS): a packet's byte buffer.
package net.minecraft.server.v1_16_R1;

import io.netty.buffer.ByteBuf;

public class PacketDataSerializer {
    private final ByteBuf buffer;

    public PacketDataSerializer(ByteBuf buffer) {
        this.buffer = buffer;
    }

    public ByteBuf getBuffer() {
        return buffer;
    }
}
