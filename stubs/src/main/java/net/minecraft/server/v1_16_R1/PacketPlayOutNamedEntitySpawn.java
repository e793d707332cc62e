// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that shows a player entity.
package net.minecraft.server.v1_16_R1;

import java.util.UUID;

/**
 * Fields are public and final here, while the server's packet keeps them private.
 */
public class PacketPlayOutNamedEntitySpawn implements Packet {
    public final int a;
    public final UUID b;
    public final double c;
    public final double d;
    public final double e;
    public final byte f;
    public final byte g;

    public PacketPlayOutNamedEntitySpawn(EntityHuman human) {
        this.a = human.getId();
        this.b = human.getProfile().getId();
        this.c = human.locX();
        this.d = human.locY();
        this.e = human.locZ();
        this.f = (byte) (human.yaw * 256.0F / 360.0F);
        this.g = (byte) (human.pitch * 256.0F / 360.0F);
    }
}
