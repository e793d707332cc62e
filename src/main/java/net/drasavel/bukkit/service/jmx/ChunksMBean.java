/*
 * JMX interface exposing the total chunk count.
 */
package net.drasavel.bukkit.service.jmx;

public interface ChunksMBean {
    int getChunks();
}
