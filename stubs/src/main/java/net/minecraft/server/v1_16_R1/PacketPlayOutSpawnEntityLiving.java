// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that shows a living entity.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutSpawnEntityLiving implements Packet {
    public final int a;
    public final int b;
    public final double c;
    public final double d;
    public final double e;

    public PacketPlayOutSpawnEntityLiving(EntityLiving entity) {
        this.a = entity.getId();
        this.b = IRegistry.ENTITY_TYPE.a(entity.getEntityType());
        this.c = entity.locX();
        this.d = entity.locY();
        this.e = entity.locZ();
    }
}
