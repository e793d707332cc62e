/*
 * JMX interface exposing the Russian-language session count.
 */
package net.drasavel.bukkit.service.jmx;

public interface RuPlayersMBean {
    int getRuPlayers();
}
