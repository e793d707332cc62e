// Stand-in for the Bukkit API (host server): ScoreboardManager, the main and new scoreboards.
package org.bukkit.scoreboard;

public interface ScoreboardManager {
    Scoreboard getMainScoreboard();

    Scoreboard getNewScoreboard();
}
