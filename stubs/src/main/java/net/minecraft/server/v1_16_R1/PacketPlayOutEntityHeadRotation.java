// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that turns an entity's head.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutEntityHeadRotation implements Packet {
    public final int a;
    public final byte b;

    public PacketPlayOutEntityHeadRotation(Entity entity, byte rotation) {
        this.a = entity.getId();
        this.b = rotation;
    }
}
