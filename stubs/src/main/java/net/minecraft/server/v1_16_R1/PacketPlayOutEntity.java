// Stand-in for Minecraft 1.16.1 server internals (NMS): the packets that move or turn an entity by a small step.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutEntity implements Packet {
    public final int a;
    /** The move in 1/4096 blocks. */
    public final short b;
    public final short c;
    public final short d;
    /** The rotation in 1/256 turns. */
    public final byte e;
    public final byte f;
    public final boolean g;

    protected PacketPlayOutEntity(int entityId, short dx, short dy, short dz, byte yaw, byte pitch, boolean onGround) {
        this.a = entityId;
        this.b = dx;
        this.c = dy;
        this.d = dz;
        this.e = yaw;
        this.f = pitch;
        this.g = onGround;
    }

    public static class PacketPlayOutRelEntityMove extends PacketPlayOutEntity {
        public PacketPlayOutRelEntityMove(int entityId, short dx, short dy, short dz, boolean onGround) {
            super(entityId, dx, dy, dz, (byte) 0, (byte) 0, onGround);
        }
    }

    public static class PacketPlayOutEntityLook extends PacketPlayOutEntity {
        public PacketPlayOutEntityLook(int entityId, byte yaw, byte pitch, boolean onGround) {
            super(entityId, (short) 0, (short) 0, (short) 0, yaw, pitch, onGround);
        }
    }
}
