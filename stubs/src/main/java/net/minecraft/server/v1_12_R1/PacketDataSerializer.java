// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a packet's byte buffer.
package net.minecraft.server.v1_12_R1;

import io.netty.buffer.ByteBuf;

public class PacketDataSerializer {
    public PacketDataSerializer(ByteBuf buffer) {
    }

    public PacketDataSerializer a(Enum<?> value) {
        return this;
    }
}
