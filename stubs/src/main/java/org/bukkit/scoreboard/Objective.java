// Stand-in for the Bukkit API (host server): Objective, a named set of scores.
package org.bukkit.scoreboard;

import org.bukkit.OfflinePlayer;

/**
 * Only declares objective calls; every check and result comes from whatever implements it.
 */
public interface Objective {
    String getName() throws IllegalStateException;

    String getDisplayName() throws IllegalStateException;

    void setDisplayName(String displayName) throws IllegalStateException, IllegalArgumentException;

    String getCriteria() throws IllegalStateException;

    boolean isModifiable() throws IllegalStateException;

    Scoreboard getScoreboard();

    void unregister() throws IllegalStateException;

    void setDisplaySlot(DisplaySlot slot) throws IllegalStateException;

    DisplaySlot getDisplaySlot() throws IllegalStateException;

    void setRenderType(RenderType renderType) throws IllegalStateException;

    RenderType getRenderType() throws IllegalStateException;

    Score getScore(OfflinePlayer player) throws IllegalArgumentException, IllegalStateException;

    Score getScore(String entry) throws IllegalArgumentException, IllegalStateException;
}
