/*
 * JMX interface exposing the total loaded chunk count from Chunks.
 */
package net.drasavel.bukkit.service.utils.jmx;

public interface ChunksMBean {

    int getChunks();
}
