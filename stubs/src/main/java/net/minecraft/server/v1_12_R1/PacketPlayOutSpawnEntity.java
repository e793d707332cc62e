// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a packet.
package net.minecraft.server.v1_12_R1;

/**
 * Every setter and constructor ignores its arguments here.
 */
public class PacketPlayOutSpawnEntity implements Packet<Object> {
    public void a(int motX) {
    }

    public void b(int motY) {
    }

    public void c(int motZ) {
    }

    public PacketPlayOutSpawnEntity(Entity entity, int type) {
    }

    public PacketPlayOutSpawnEntity(Entity entity, int type, int data) {
    }

    public PacketPlayOutSpawnEntity(Entity entity, int type, int data, BlockPosition position) {
    }
}
