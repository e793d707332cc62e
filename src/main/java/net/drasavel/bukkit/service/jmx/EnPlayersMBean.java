/*
 * JMX interface exposing the English-language session count.
 */
package net.drasavel.bukkit.service.jmx;

public interface EnPlayersMBean {
    int getEnPlayers();
}
