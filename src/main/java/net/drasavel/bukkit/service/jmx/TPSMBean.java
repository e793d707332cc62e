/*
 * JMX interface with a TPS reading and a worst-delay reading.
 */
package net.drasavel.bukkit.service.jmx;

public interface TPSMBean {
    double getTPS();

    int getWorstDelay();
}
