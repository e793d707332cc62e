/*
 * JMX interface for AvgPing; its name must be the class name plus MBean.
 */
package net.drasavel.bukkit.service.utils.jmx;

public interface AvgPingMBean {

    int getAvgPing();
}
