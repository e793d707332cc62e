// Stand-in for the Bukkit API (host server): RenderType, how an objective's scores are drawn.
package org.bukkit.scoreboard;

public enum RenderType {
    INTEGER,
    HEARTS
}
