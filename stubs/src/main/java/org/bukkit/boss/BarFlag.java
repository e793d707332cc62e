// Stand-in for the Bukkit API (host server): BarFlag, boss bar effects on the world.
package org.bukkit.boss;

public enum BarFlag {
    DARKEN_SKY,
    PLAY_BOSS_MUSIC,
    CREATE_FOG
}
