/*
 * JMX interface exposing the online player count.
 */
package net.drasavel.bukkit.service.jmx;

public interface OnlineMBean {
    int getOnline();
}
