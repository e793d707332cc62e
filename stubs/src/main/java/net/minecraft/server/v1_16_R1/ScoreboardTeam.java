// Stand-in for Minecraft 1.16.1 server internals (NMS): a scoreboard team.
package net.minecraft.server.v1_16_R1;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Lacks the server team's prefix, suffix, colour and options.
 */
public class ScoreboardTeam {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();

    public ScoreboardTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Set<String> getPlayerNameSet() {
        return players;
    }
}
