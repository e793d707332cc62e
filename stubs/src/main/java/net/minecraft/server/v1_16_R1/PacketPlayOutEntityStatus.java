// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that sends an entity status (e.g. 3: the projectile breaks).
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutEntityStatus implements Packet {
    public final int a;
    public final byte b;

    public PacketPlayOutEntityStatus(Entity entity, byte status) {
        this.a = entity.getId();
        this.b = status;
    }
}
