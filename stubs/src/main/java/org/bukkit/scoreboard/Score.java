// Stand-in for the Bukkit API (host server): Score, one entry's score in an objective.
package org.bukkit.scoreboard;

import org.bukkit.OfflinePlayer;

public interface Score {
    OfflinePlayer getPlayer();

    String getEntry();

    Objective getObjective();

    int getScore() throws IllegalStateException;

    void setScore(int score) throws IllegalStateException;

    boolean isScoreSet() throws IllegalStateException;

    Scoreboard getScoreboard();
}
