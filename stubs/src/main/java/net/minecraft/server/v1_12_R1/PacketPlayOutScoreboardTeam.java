// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a packet.
package net.minecraft.server.v1_12_R1;

public class PacketPlayOutScoreboardTeam implements Packet<Object> {
    public PacketPlayOutScoreboardTeam(ScoreboardTeam team, int mode) {
    }
}
