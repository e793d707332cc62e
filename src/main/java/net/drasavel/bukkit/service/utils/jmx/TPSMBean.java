/*
 * JMX interface exposing the worst TPS and worst tick gap since each last read.
 */
package net.drasavel.bukkit.service.utils.jmx;

public interface TPSMBean {

    double getTPS();

    int getWorstDelay();

}
