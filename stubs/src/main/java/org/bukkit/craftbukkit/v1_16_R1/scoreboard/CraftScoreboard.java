// Stand-in for CraftBukkit 1.16.1 (host server): CraftScoreboard, objectives, display slots, scores and teams.
package org.bukkit.craftbukkit.v1_16_R1.scoreboard;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.OfflinePlayer;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public final class CraftScoreboard implements Scoreboard {
    final Map<String, CraftObjective> objectives = new LinkedHashMap<>();
    final Map<DisplaySlot, CraftObjective> slots = new EnumMap<>(DisplaySlot.class);
    final Map<String, CraftTeam> teams = new LinkedHashMap<>();

    @Override
    public synchronized Objective registerNewObjective(String name, String criteria) {
        return registerNewObjective(name, criteria, name);
    }

    @Override
    public synchronized Objective registerNewObjective(String name, String criteria, String displayName) {
        if (name == null || criteria == null || displayName == null) {
            throw new IllegalArgumentException("Objective name, criteria and display name cannot be null");
        }
        if (name.length() > 16) {
            throw new IllegalArgumentException("The name '" + name + "' is longer than the limit of 16 characters");
        }
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        CraftObjective objective = new CraftObjective(this, name, criteria, displayName);
        objectives.put(name, objective);
        return objective;
    }

    @Override
    public synchronized Objective getObjective(String name) {
        return objectives.get(name);
    }

    @Override
    public synchronized Objective getObjective(DisplaySlot slot) {
        return slots.get(slot);
    }

    @Override
    public synchronized Set<Objective> getObjectivesByCriteria(String criteria) {
        Set<Objective> result = new LinkedHashSet<>();
        for (CraftObjective objective : objectives.values()) {
            if (objective.getCriteria().equals(criteria)) {
                result.add(objective);
            }
        }
        return result;
    }

    @Override
    public synchronized Set<Objective> getObjectives() {
        return new LinkedHashSet<>(objectives.values());
    }

    @Override
    public synchronized Set<Score> getScores(String entry) {
        Set<Score> result = new LinkedHashSet<>();
        for (CraftObjective objective : objectives.values()) {
            if (objective.scores.containsKey(entry)) {
                result.add(objective.getScore(entry));
            }
        }
        return result;
    }

    @Override
    public synchronized void resetScores(String entry) {
        for (CraftObjective objective : objectives.values()) {
            objective.scores.remove(entry);
        }
    }

    @Override
    public synchronized Team getEntryTeam(String entry) {
        for (CraftTeam team : teams.values()) {
            if (team.hasEntry(entry)) {
                return team;
            }
        }
        return null;
    }

    @Override
    public Team getPlayerTeam(OfflinePlayer player) {
        return getEntryTeam(player.getName());
    }

    @Override
    public synchronized Team getTeam(String teamName) {
        return teams.get(teamName);
    }

    @Override
    public synchronized Set<Team> getTeams() {
        return new LinkedHashSet<>(teams.values());
    }

    @Override
    public synchronized Team registerNewTeam(String name) {
        if (name == null || name.length() > 16) {
            throw new IllegalArgumentException("Team name '" + name + "' is null or longer than 16 characters");
        }
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        }
        CraftTeam team = new CraftTeam(this, name);
        teams.put(name, team);
        return team;
    }

    @Override
    public synchronized Set<String> getEntries() {
        Set<String> result = new LinkedHashSet<>();
        for (CraftObjective objective : objectives.values()) {
            result.addAll(objective.scores.keySet());
        }
        return result;
    }

    @Override
    public synchronized void clearSlot(DisplaySlot slot) {
        slots.remove(slot);
    }
}
