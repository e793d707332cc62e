// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that plays an entity animation (e.g. a swing).
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutAnimation implements Packet {
    public final int a;
    public final int b;

    public PacketPlayOutAnimation(Entity entity, int animation) {
        this.a = entity.getId();
        this.b = animation;
    }
}
