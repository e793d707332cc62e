// Stand-in for CraftBukkit 1.16.1 (host server): CraftObjective, an objective's name, display and scores.
package org.bukkit.craftbukkit.v1_16_R1.scoreboard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.RenderType;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

final class CraftObjective implements Objective {
    final Map<String, Integer> scores = new ConcurrentHashMap<>();
    private final CraftScoreboard scoreboard;
    private final String name;
    private final String criteria;
    private String displayName;
    private RenderType renderType = RenderType.INTEGER;
    private boolean registered = true;

    CraftObjective(CraftScoreboard scoreboard, String name, String criteria, String displayName) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.criteria = criteria;
        this.displayName = displayName;
    }

    void checkState() {
        if (!registered) {
            throw new IllegalStateException("Unregistered scoreboard component");
        }
    }

    @Override
    public String getName() {
        checkState();
        return name;
    }

    @Override
    public String getDisplayName() {
        checkState();
        return displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        checkState();
        if (displayName == null || displayName.length() > 128) {
            throw new IllegalArgumentException("Display name is null or longer than 128 characters");
        }
        this.displayName = displayName;
    }

    @Override
    public String getCriteria() {
        checkState();
        return criteria;
    }

    @Override
    public boolean isModifiable() {
        checkState();
        // Always true here; CraftBukkit returns false for objectives with read-only criteria such
        // as health.
        return true;
    }

    @Override
    public Scoreboard getScoreboard() {
        return registered ? scoreboard : null;
    }

    @Override
    public void unregister() {
        checkState();
        synchronized (scoreboard) {
            scoreboard.objectives.remove(name);
            scoreboard.slots.values().removeIf(objective -> objective == this);
        }
        registered = false;
    }

    @Override
    public void setDisplaySlot(DisplaySlot slot) {
        checkState();
        synchronized (scoreboard) {
            scoreboard.slots.values().removeIf(objective -> objective == this);
            if (slot != null) {
                scoreboard.slots.put(slot, this);
            }
        }
    }

    @Override
    public DisplaySlot getDisplaySlot() {
        checkState();
        synchronized (scoreboard) {
            for (Map.Entry<DisplaySlot, CraftObjective> entry : scoreboard.slots.entrySet()) {
                if (entry.getValue() == this) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    @Override
    public void setRenderType(RenderType renderType) {
        checkState();
        this.renderType = renderType;
    }

    @Override
    public RenderType getRenderType() {
        checkState();
        return renderType;
    }

    @Override
    public Score getScore(OfflinePlayer player) {
        return getScore(player.getName());
    }

    @Override
    public Score getScore(String entry) {
        checkState();
        if (entry.length() > 40) {
            throw new IllegalArgumentException("Score '" + entry + "' is longer than the limit of 40 characters");
        }
        return new CraftScore(this, entry);
    }
}
