// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a packet.
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutWorldEvent implements Packet<Object> {
    public PacketPlayOutWorldEvent(int event, BlockPosition position, int data, boolean global) {
    }
}
