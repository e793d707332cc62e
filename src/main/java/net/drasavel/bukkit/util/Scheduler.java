package net.drasavel.bukkit.util;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.drasavel.bukkit.LibsPlugin;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tasks on the server's main thread. Delays and periods are in ticks (20 a second) unless a
 * TimeUnit is given.
 */
public final class Scheduler {

    /**
     * Always runs on a later tick, also when called from the main thread.
     */
    public static BukkitTask run(Runnable task) {
        return Bukkit.getScheduler().runTask(LibsPlugin.getInstance(), task);
    }

    public static BukkitTask later(Runnable task, long delay) {
        return Bukkit.getScheduler().runTaskLater(LibsPlugin.getInstance(), task, delay);
    }

    public static BukkitTask later(Runnable task, long delay, TimeUnit unit) {
        return later(task, toTicks(delay, unit));
    }

    public static BukkitTask timer(Runnable task, long delay, long period) {
        return Bukkit.getScheduler().runTaskTimer(LibsPlugin.getInstance(), task, delay, period);
    }

    public static BukkitTask timer(Runnable task, long delay, long period, TimeUnit unit) {
        return timer(task, toTicks(delay, unit), toTicks(period, unit));
    }

    public static void stopTimer(int taskId) {
        Bukkit.getScheduler().cancelTask(taskId);
    }

    public static TaskBuilder create(Runnable task) {
        return new TaskBuilder(task);
    }

    /**
     * For example 3 seconds are 60 ticks.
     */
    private static long toTicks(long time, TimeUnit unit) {
        return unit.toMillis(time) / 50L;
    }

    /**
     * A task that runs only while its predicate holds. The predicate is checked right before
     * each run; a timer whose predicate fails is cancelled.
     */
    public static final class TaskBuilder {
        private final Runnable task;
        private BooleanSupplier predicate = () -> true;

        private TaskBuilder(Runnable task) {
            this.task = task;
        }

        public TaskBuilder predicate(BooleanSupplier predicate) {
            this.predicate = predicate;
            return this;
        }

        public BukkitTask later(long delay, TimeUnit unit) {
            return Scheduler.later(() -> {
                if (predicate.getAsBoolean()) {
                    task.run();
                }
            }, delay, unit);
        }

        public BukkitTask timer(long delay, long period) {
            return new BukkitRunnable() {
                @Override
                public void run() {
                    if (!predicate.getAsBoolean()) {
                        cancel();
                        return;
                    }
                    task.run();
                }
            }.runTaskTimer(LibsPlugin.getInstance(), delay, period);
        }
    }

    private Scheduler() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
