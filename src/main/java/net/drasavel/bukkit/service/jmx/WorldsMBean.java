/*
 * JMX interface exposing the number of loaded worlds.
 */
package net.drasavel.bukkit.service.jmx;

public interface WorldsMBean {
    int getWorlds();
}
