// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that moves the player's own client.
package net.minecraft.server.v1_16_R1;

import java.util.Set;

public class PacketPlayOutPosition implements Packet {
    public final double a;
    public final double b;
    public final double c;
    public final float d;
    public final float e;
    public final Set<PacketPlayOutPosition.EnumPlayerTeleportFlags> f;
    public final int g;

    public PacketPlayOutPosition(double x, double y, double z, float yaw, float pitch, Set<PacketPlayOutPosition.EnumPlayerTeleportFlags> relative, int teleportId) {
        this.a = x;
        this.b = y;
        this.c = z;
        this.d = yaw;
        this.e = pitch;
        this.f = relative;
        this.g = teleportId;
    }

    /** The coordinates given relative to the current ones. */
    public enum EnumPlayerTeleportFlags {
        X, Y, Z, Y_ROT, X_ROT
    }
}
