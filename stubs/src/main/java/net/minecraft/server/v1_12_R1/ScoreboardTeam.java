// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a team.
package net.minecraft.server.v1_12_R1;

public class ScoreboardTeam {
    public ScoreboardTeam(Scoreboard scoreboard, String name) {
    }
}
