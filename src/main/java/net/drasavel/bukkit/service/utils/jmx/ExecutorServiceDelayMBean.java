/*
 * JMX interface exposing the largest queue wait since the previous read.
 */
package net.drasavel.bukkit.service.utils.jmx;

public interface ExecutorServiceDelayMBean {
    int getWorstDelay();
}
