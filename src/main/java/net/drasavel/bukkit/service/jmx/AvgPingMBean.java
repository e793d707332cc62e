/*
 * JMX interface exposing the average player ping.
 */
package net.drasavel.bukkit.service.jmx;

public interface AvgPingMBean {
    int getAvgPing();
}
