// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a packet.
package net.minecraft.server.v1_12_R1;

import java.util.Set;

public class PacketPlayOutPosition implements Packet<Object> {
    public PacketPlayOutPosition(double x, double y, double z, float yaw, float pitch, Set<PacketPlayOutPosition.EnumPlayerTeleportFlags> flags, int id) {
    }

    public enum EnumPlayerTeleportFlags {
        X, Y, Z, Y_ROT, X_ROT
    }
}
