// Stand-in for the Bukkit API (host server): WeatherType, a player's own weather.
package org.bukkit;

public enum WeatherType {
    DOWNFALL,
    CLEAR
}
