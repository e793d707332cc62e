/*
 * JMX interface exposing the online player count from Online.
 */
package net.drasavel.bukkit.service.utils.jmx;

public interface OnlineMBean {

    int getOnline();
}
