// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a packet to a client.
package net.minecraft.server.v1_12_R1;

public interface Packet<T> {
}
