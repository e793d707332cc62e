/*
 * JMX interface exposing the total entity count.
 */
package net.drasavel.bukkit.service.jmx;

public interface EntitiesMBean {
    int getEntities();
}
