// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a packet.
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutCustomPayload implements Packet<Object> {
    public PacketPlayOutCustomPayload(String channel, PacketDataSerializer data) {
    }
}
