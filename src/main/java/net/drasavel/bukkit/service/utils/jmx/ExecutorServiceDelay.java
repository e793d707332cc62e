/*
 * Measures how long tasks wait in an executor's queue. A repeating timer submits a probe that
 * records the time from submission to start, and the largest wait is kept until getWorstDelay
 * reads and clears it.
 */
package net.drasavel.bukkit.service.utils.jmx;

import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

import lombok.ToString;
import net.drasavel.bukkit.util.Scheduler;

@ToString
public class ExecutorServiceDelay implements ExecutorServiceDelayMBean {
    private static final Logger log = Logger.getLogger(ExecutorServiceDelay.class.getName());

    private final ExecutorService service;
    private final int normal = 0;
    private int maxDelay = 0;


    public ExecutorServiceDelay(ExecutorService service) {
        this.service = service;
        Scheduler.timer(() -> {
            final long start = System.currentTimeMillis();
            this.service.execute(() -> {
                try {
                    // Computed as now minus start, so a 30 ms wait gives 30.
                    final int timeLeft = (int) (System.currentTimeMillis() - start);
                    // Inside the lambda, this is the outer instance, so this block shares the
                    // monitor of getWorstDelay. With normal at 0, the test reduces to keeping the
                    // largest wait: 30 arriving after 12 replaces 12.
                    synchronized (this) {
                        final int maxLength = Math.abs(this.normal - this.maxDelay);
                        if (Math.abs(this.normal - timeLeft) > maxLength) {
                            this.maxDelay = timeLeft;
                        }
                    }
                } catch (final Exception e) {
                    log.severe("Ошибка при работе метрики " + this);
                    e.printStackTrace();
                }
            });
        }, 5, 5);
    }

    @Override
    public synchronized int getWorstDelay() {
        final int result = this.maxDelay;
        this.maxDelay = 0;
        return result;
    }
}
