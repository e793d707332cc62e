// Stand-in for Minecraft 1.16.1 server internals (NMS): a packet to a client; the stand-in records the packets it would send.
package net.minecraft.server.v1_16_R1;

public interface Packet {
}
