// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that shows the cracks of a block being broken.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutBlockBreakAnimation implements Packet {
    public final int a;
    public final BlockPosition b;
    public final int c;

    public PacketPlayOutBlockBreakAnimation(int breakerId, BlockPosition position, int stage) {
        this.a = breakerId;
        this.b = position;
        this.c = stage;
    }
}
