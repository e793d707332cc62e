// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that plays a sound at a position.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutNamedSoundEffect implements Packet {
    public final SoundEffect a;
    public final SoundCategory b;
    public final double c;
    public final double d;
    public final double e;
    public final float f;
    public final float g;

    public PacketPlayOutNamedSoundEffect(SoundEffect sound, SoundCategory category, double x, double y, double z, float volume, float pitch) {
        this.a = sound;
        this.b = category;
        this.c = x;
        this.d = y;
        this.e = z;
        this.f = volume;
        this.g = pitch;
    }
}
