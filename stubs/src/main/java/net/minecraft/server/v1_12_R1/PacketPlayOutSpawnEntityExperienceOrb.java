// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a packet.
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutSpawnEntityExperienceOrb implements Packet<Object> {
    public PacketPlayOutSpawnEntityExperienceOrb(EntityExperienceOrb orb) {
    }
}
