// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a packet.
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutBlockBreakAnimation implements Packet<Object> {
    public PacketPlayOutBlockBreakAnimation(int id, BlockPosition position, int stage) {
    }
}
