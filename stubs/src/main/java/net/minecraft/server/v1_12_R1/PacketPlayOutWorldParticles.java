// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a packet.
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutWorldParticles implements Packet<Object> {
    public PacketPlayOutWorldParticles(EnumParticle particle, boolean longDistance, float x, float y, float z, float offsetX, float offsetY, float offsetZ, float speed, int count, int... data) {
    }
}
