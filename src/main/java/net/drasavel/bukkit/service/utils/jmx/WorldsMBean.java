/*
 * JMX interface exposing the world count from Worlds.
 */
package net.drasavel.bukkit.service.utils.jmx;

public interface WorldsMBean {

    int getWorlds();
}
