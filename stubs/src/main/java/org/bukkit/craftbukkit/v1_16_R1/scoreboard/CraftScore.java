// Stand-in for CraftBukkit 1.16.1 (host server): CraftScore, one entry of an objective.
package org.bukkit.craftbukkit.v1_16_R1.scoreboard;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

final class CraftScore implements Score {
    private final CraftObjective objective;
    private final String entry;

    CraftScore(CraftObjective objective, String entry) {
        this.objective = objective;
        this.entry = entry;
    }

    @Override
    public OfflinePlayer getPlayer() {
        return Bukkit.getOfflinePlayer(entry);
    }

    @Override
    public String getEntry() {
        return entry;
    }

    @Override
    public Objective getObjective() {
        return objective;
    }

    @Override
    public int getScore() {
        objective.checkState();
        Integer score = objective.scores.get(entry);
        return score == null ? 0 : score;
    }

    @Override
    public void setScore(int score) {
        objective.checkState();
        objective.scores.put(entry, score);
    }

    @Override
    public boolean isScoreSet() {
        objective.checkState();
        return objective.scores.containsKey(entry);
    }

    @Override
    public Scoreboard getScoreboard() {
        return objective.getScoreboard();
    }
}
