// Stand-in for the Bukkit API (host server): DisplaySlot, where an objective is shown.
package org.bukkit.scoreboard;

public enum DisplaySlot {
    BELOW_NAME,
    PLAYER_LIST,
    SIDEBAR
}
