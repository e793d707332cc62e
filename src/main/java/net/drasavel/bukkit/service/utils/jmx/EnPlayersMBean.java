/*
 * JMX interface exposing EnPlayers' count of EN-language sessions.
 */
package net.drasavel.bukkit.service.utils.jmx;

public interface EnPlayersMBean {

    int getEnPlayers();
}
