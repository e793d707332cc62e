// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that opens a window.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutOpenWindow implements Packet {
    public final int a;
    public final Containers<?> b;
    public final IChatBaseComponent c;

    public PacketPlayOutOpenWindow(int windowId, Containers<?> type, IChatBaseComponent title) {
        this.a = windowId;
        this.b = type;
        this.c = title;
    }
}
