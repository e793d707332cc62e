// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a packet.
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutNamedSoundEffect implements Packet<Object> {
    public PacketPlayOutNamedSoundEffect(SoundEffect sound, SoundCategory category, double x, double y, double z, float volume, float pitch) {
    }
}
