package net.drasavel.core.service.jmx;

public interface ScheduledExecutorServiceMetricsMBean {

    /** The longest delay, in ms, of a probe task since the last read; reading resets it. */
    int getWorstDelay();
}
