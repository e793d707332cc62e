// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a packet.
package net.minecraft.server.v1_12_R1;

/**
 * These constructors ignore every argument, unlike Minecraft's.
 */
public class PacketPlayOutEntity implements Packet<Object> {
    public static class PacketPlayOutRelEntityMove extends PacketPlayOutEntity {
        public PacketPlayOutRelEntityMove(int id, long dx, long dy, long dz, boolean onGround) {
        }
    }

    public static class PacketPlayOutEntityLook extends PacketPlayOutEntity {
        public PacketPlayOutEntityLook(int id, byte yaw, byte pitch, boolean onGround) {
        }
    }
}
