// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a packet.
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutMapChunk implements Packet<Object> {
    public PacketPlayOutMapChunk(Chunk chunk, int sectionMask) {
    }
}
