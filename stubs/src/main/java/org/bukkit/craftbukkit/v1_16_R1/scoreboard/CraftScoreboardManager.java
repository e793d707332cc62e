// Stand-in for CraftBukkit 1.16.1 (host server): CraftScoreboardManager, the main scoreboard and new ones.
package org.bukkit.craftbukkit.v1_16_R1.scoreboard;

import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public final class CraftScoreboardManager implements ScoreboardManager {
    private final CraftScoreboard mainScoreboard = new CraftScoreboard();

    @Override
    public Scoreboard getMainScoreboard() {
        return mainScoreboard;
    }

    @Override
    public Scoreboard getNewScoreboard() {
        return new CraftScoreboard();
    }
}
