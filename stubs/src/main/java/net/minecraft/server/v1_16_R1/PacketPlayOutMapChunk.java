// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that sends a chunk.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutMapChunk implements Packet {
    public final int a;
    public final int b;
    public final int c;
    public final boolean d;

    public PacketPlayOutMapChunk(Chunk chunk, int sectionMask, boolean full) {
        this.a = chunk.getPos().x;
        this.b = chunk.getPos().z;
        this.c = sectionMask;
        this.d = full;
    }
}
