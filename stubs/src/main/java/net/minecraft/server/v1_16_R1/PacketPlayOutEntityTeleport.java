// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that moves an entity to its position.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutEntityTeleport implements Packet {
    public final int a;
    public final double b;
    public final double c;
    public final double d;
    public final byte e;
    public final byte f;
    public final boolean g;

    public PacketPlayOutEntityTeleport(Entity entity) {
        this.a = entity.getId();
        this.b = entity.locX();
        this.c = entity.locY();
        this.d = entity.locZ();
        this.e = (byte) (entity.yaw * 256.0F / 360.0F);
        this.f = (byte) (entity.pitch * 256.0F / 360.0F);
        this.g = entity.isOnGround();
    }
}
