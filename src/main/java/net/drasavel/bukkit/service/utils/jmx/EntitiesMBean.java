/*
 * JMX interface exposing the total entity count computed by Entities.
 */
package net.drasavel.bukkit.service.utils.jmx;

public interface EntitiesMBean {

    int getEntities();
}
