// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that shows particles.
package net.minecraft.server.v1_16_R1;

/**
 * Fields are public and final here, while the server's packet keeps them private.
 */
public class PacketPlayOutWorldParticles implements Packet {
    public final ParticleParam j;
    public final boolean i;
    public final double a;
    public final double b;
    public final double c;
    public final float d;
    public final float e;
    public final float f;
    public final float g;
    public final int h;

    public PacketPlayOutWorldParticles(ParticleParam particle, boolean longDistance, double x, double y, double z, float offsetX, float offsetY, float offsetZ, float speed, int count) {
        this.j = particle;
        this.i = longDistance;
        this.a = x;
        this.b = y;
        this.c = z;
        this.d = offsetX;
        this.e = offsetY;
        this.f = offsetZ;
        this.g = speed;
        this.h = count;
    }
}
