// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that shows a non-living entity.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutSpawnEntity implements Packet {
    public final int a;
    public final EntityTypes<?> b;
    public final double c;
    public final double d;
    public final double e;

    public PacketPlayOutSpawnEntity(Entity entity) {
        this.a = entity.getId();
        this.b = entity.getEntityType();
        this.c = entity.locX();
        this.d = entity.locY();
        this.e = entity.locZ();
    }
}
