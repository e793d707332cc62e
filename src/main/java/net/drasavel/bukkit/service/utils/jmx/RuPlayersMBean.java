/*
 * JMX interface exposing RuPlayers' count of RU-language sessions.
 */
package net.drasavel.bukkit.service.utils.jmx;

public interface RuPlayersMBean {

    int getRuPlayers();
}
