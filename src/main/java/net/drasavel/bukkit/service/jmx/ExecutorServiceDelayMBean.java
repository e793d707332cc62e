/*
 * JMX interface reporting the executor's worst task delay since the last read.
 */
package net.drasavel.bukkit.service.jmx;

public interface ExecutorServiceDelayMBean {
    /**
     * В миллисекундах
     */
    int getWorstDelay();
}
