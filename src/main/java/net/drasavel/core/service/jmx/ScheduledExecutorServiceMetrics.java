/*
 * Measures how far a scheduled executor lags. A self-rescheduling probe records how late each run
 * came, and the JMX getter reports the worst lag since the previous read, then starts over.
 */
package net.drasavel.core.service.jmx;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every five seconds a probe is scheduled on the service; how late it runs is the delay.
 */
public class ScheduledExecutorServiceMetrics implements ScheduledExecutorServiceMetricsMBean {

    private static final long PERIOD_MS = 5000;

    private final ScheduledExecutorService service;
    private final AtomicInteger worstDelay = new AtomicInteger();

    public ScheduledExecutorServiceMetrics(ScheduledExecutorService service) {
        this.service = service;
        probe();
    }

    private void probe() {
        // A probe due at 5000 ms that runs at 5120 ms records 120.
        long planned = System.currentTimeMillis() + PERIOD_MS;
        service.schedule(() -> {
            int delay = (int) (System.currentTimeMillis() - planned);
            // Takes the max with the current value, which starts at 0 and is reset to 0. An early
            // run, with a negative delay, therefore never lowers it.
            worstDelay.accumulateAndGet(delay, Math::max);
            probe();
        }, PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public int getWorstDelay() {
        return worstDelay.getAndSet(0);
    }

    @Override
    public String toString() {
        return "ScheduledExecutorServiceMetrics(" + service + ")";
    }
}
