// Stand-in for the Bukkit API (host server): Scoreboard, objectives, scores and teams.
package org.bukkit.scoreboard;

import java.util.Set;

import org.bukkit.OfflinePlayer;

/**
 * Only declares scoreboard calls; registering, lookups and the exceptions thrown all come from
 * whatever implements it.
 */
public interface Scoreboard {
    Objective registerNewObjective(String name, String criteria) throws IllegalArgumentException;

    Objective registerNewObjective(String name, String criteria, String displayName) throws IllegalArgumentException;

    Objective getObjective(String name) throws IllegalArgumentException;

    Objective getObjective(DisplaySlot slot) throws IllegalArgumentException;

    Set<Objective> getObjectivesByCriteria(String criteria) throws IllegalArgumentException;

    Set<Objective> getObjectives();

    Set<Score> getScores(String entry) throws IllegalArgumentException;

    void resetScores(String entry) throws IllegalArgumentException;

    Team getEntryTeam(String entry) throws IllegalArgumentException;

    Team getPlayerTeam(OfflinePlayer player) throws IllegalArgumentException;

    Team getTeam(String teamName) throws IllegalArgumentException;

    Set<Team> getTeams();

    Team registerNewTeam(String name) throws IllegalArgumentException;

    Set<String> getEntries();

    void clearSlot(DisplaySlot slot) throws IllegalArgumentException;
}
