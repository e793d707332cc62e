/*
 * Measures how late an executor runs its tasks. A repeating timer submits a probe stamped with its
 * submit time, and the probe keeps the largest wait seen. getWorstDelay returns that maximum in
 * milliseconds and resets it.
 */
package net.drasavel.bukkit.service.jmx;

import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

import net.drasavel.bukkit.util.Scheduler;

public class ExecutorServiceDelay implements ExecutorServiceDelayMBean {
    private static final Logger log = Logger.getLogger(ExecutorServiceDelay.class.getName());

    private final ExecutorService service;
    /**
     * With normal at 0, the check reduces to the probe's wait exceeding maxDelay. For example,
     * maxDelay 12 and a 20 ms wait store 20.
     */
    private final int normal = 0;
    private int maxDelay = 0;

    public ExecutorServiceDelay(ExecutorService service) {
        this.service = service;
        // The timer starts in the constructor with delay and period 5, so probing begins as soon
        // as the object exists.
        Scheduler.timer(() -> {
            long start = System.currentTimeMillis();
            service.execute(() -> {
                try {
                    int timeLeft = (int) (System.currentTimeMillis() - start);

                    // Inside the lambda, this is the ExecutorServiceDelay, so the update shares
                    // the getter's lock.
                    synchronized (this) {
                        int maxLength = Math.abs((normal) - maxDelay);
                        if (Math.abs((normal) - timeLeft) > maxLength) {
                            maxDelay = timeLeft;
                        }
                    }
                } catch (Exception e) {
                    log.severe("Ошибка при работе метрики " + this);
                    e.printStackTrace();
                }
            });
        }, 5, 5);
    }

    @Override
    public synchronized int getWorstDelay() {
        int result = maxDelay;
        maxDelay = 0;
        return result;
    }

    @Override
    public String toString() {
        return "ExecutorServiceDelay(service=" + this.service + ", normal=" + this.normal + ", maxDelay=" + this.maxDelay + ")";
    }
}
