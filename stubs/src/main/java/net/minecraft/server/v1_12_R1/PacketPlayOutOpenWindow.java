// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a packet.
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutOpenWindow implements Packet<Object> {
    public PacketPlayOutOpenWindow(int id, String type, IChatBaseComponent title) {
    }
}
