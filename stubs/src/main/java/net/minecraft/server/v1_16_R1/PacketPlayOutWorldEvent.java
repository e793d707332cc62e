// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that plays a world event (e.g. 2001: block break).
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutWorldEvent implements Packet {
    public final int a;
    public final BlockPosition b;
    public final int c;
    public final boolean d;

    public PacketPlayOutWorldEvent(int event, BlockPosition position, int data, boolean global) {
        this.a = event;
        this.b = position;
        this.c = data;
        this.d = global;
    }
}
