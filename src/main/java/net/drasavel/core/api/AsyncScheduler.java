package net.drasavel.core.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Background tasks: {@link #run(Runnable)} on a growing pool (tasks may block on the database or
 * the network), delayed and repeating tasks on a small scheduling pool. Exceptions are logged.
 */
public final class AsyncScheduler {
    private static final Logger log = Logger.getLogger(AsyncScheduler.class.getName());
    private static final ExecutorService executor = Executors.newCachedThreadPool(threadFactory("AsyncScheduler"));
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, threadFactory("AsyncScheduler-timer"));

    private AsyncScheduler() {
    }

    private static ThreadFactory threadFactory(String name) {
        AtomicInteger counter = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + counter.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    public static void run(Runnable task) {
        executor.execute(new DecoratedRunnable(task));
    }

    public static ScheduledFuture<?> later(Runnable task, long delay, TimeUnit unit) {
        return scheduler.schedule(new DecoratedRunnable(task), delay, unit);
    }

    /** Repeats at a fixed rate; a task that throws keeps repeating. */
    public static ScheduledFuture<?> timer(Runnable task, long initialDelay, long period, TimeUnit unit) {
        return scheduler.scheduleAtFixedRate(new DecoratedRunnable(task), initialDelay, period, unit);
    }

    /** Cancels the task without interrupting it; null is ignored. */
    public static void cancel(ScheduledFuture<?> future) {
        if (future != null) {
            future.cancel(false);
        }
    }

    public static void shutdown() throws InterruptedException {
        scheduler.shutdownNow();
        executor.shutdown();
        executor.awaitTermination(10, TimeUnit.SECONDS);
    }

    /**
     * Logs what the task throws instead of passing it on.
     */
    public static class DecoratedRunnable implements Runnable {
        private final Runnable runnable;

        public DecoratedRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                log.log(Level.SEVERE, "Ошибка в асинхронной задаче " + runnable, e);
            }
        }
    }
}
