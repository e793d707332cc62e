// Stand-in for CraftBukkit 1.16.1 (host server): CraftScheduler, tasks by tick on the main thread and on a pool.
package org.bukkit.craftbukkit.v1_16_R1.scheduler;

import java.util.Comparator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

public class CraftScheduler implements BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger(1);
    private final ConcurrentLinkedQueue<CraftTask> incoming = new ConcurrentLinkedQueue<>();
    private final PriorityQueue<CraftTask> pending = new PriorityQueue<>(
            Comparator.comparingLong((CraftTask t) -> t.nextRun).thenComparingInt(CraftTask::getTaskId));
    private final Map<Integer, CraftTask> tasks = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(
            new ThreadFactoryBuilder().setNameFormat("Craft Scheduler Thread - %d").setDaemon(true).build());
    private volatile int currentTick = -1;
    private volatile CraftTask currentSync;

    public void mainThreadHeartbeat(int currentTick) {
        this.currentTick = currentTick;
        for (CraftTask task; (task = incoming.poll()) != null; ) {
            pending.add(task);
        }
        while (!pending.isEmpty() && pending.peek().nextRun <= currentTick) {
            CraftTask task = pending.poll();
            if (task.cancelled) {
                tasks.remove(task.getTaskId());
                continue;
            }
            if (task.isSync()) {
                currentSync = task;
                try {
                    task.run();
                } catch (Throwable t) {
                    Bukkit.getLogger().log(Level.WARNING, "Task #" + task.getTaskId() + " for "
                            + task.getOwner().getDescription().getFullName() + " generated an exception", t);
                } finally {
                    currentSync = null;
                }
                reschedule(task);
            } else {
                task.running = true;
                executor.execute(() -> runAsync(task));
            }
        }
    }

    private void runAsync(CraftTask task) {
        try {
            task.run();
        } catch (Throwable t) {
            Bukkit.getLogger().log(Level.WARNING, "Plugin " + task.getOwner().getDescription().getFullName()
                    + " generated an exception while executing task " + task.getTaskId(), t);
        } finally {
            task.running = false;
            reschedule(task);
        }
    }

    private void reschedule(CraftTask task) {
        if (task.period > 0 && !task.cancelled) {
            task.nextRun = currentTick + task.period;
            incoming.add(task);
        } else {
            tasks.remove(task.getTaskId());
        }
    }

    private CraftTask schedule(Plugin plugin, Object runnable, boolean sync, long delay, long period) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        if (runnable == null) {
            throw new IllegalArgumentException("Task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
        // A period of zero or less gives a single run here; CraftBukkit repeats a period of zero
        // every tick and runs only negative periods once.
        CraftTask task = new CraftTask(this, plugin, runnable, ids.getAndIncrement(), sync, period <= 0 ? -1 : period);
        task.nextRun = currentTick + Math.max(delay, 0);
        tasks.put(task.getTaskId(), task);
        incoming.add(task);
        return task;
    }

    public int getCurrentTick() {
        return currentTick;
    }

    public void shutdown() {
        executor.shutdown();
        try {
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        executor.shutdownNow();
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return runTaskLater(plugin, task, delay).getTaskId();
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        return scheduleSyncDelayedTask(plugin, task, 0);
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period).getTaskId();
    }

    @Override
    public <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        schedule(plugin, future, true, 0, -1);
        return future;
    }

    @Override
    public void cancelTask(int taskId) {
        CraftTask task = tasks.remove(taskId);
        if (task != null) {
            task.cancelled = true;
            if (task.getTask() instanceof Future) {
                ((Future<?>) task.getTask()).cancel(false);
            }
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (CraftTask task : tasks.values()) {
            if (task.getOwner().equals(plugin)) {
                cancelTask(task.getTaskId());
            }
        }
    }

    @Override
    public boolean isCurrentlyRunning(int taskId) {
        CraftTask sync = currentSync;
        if (sync != null && sync.getTaskId() == taskId) {
            return true;
        }
        CraftTask task = tasks.get(taskId);
        return task != null && !task.isSync() && task.running;
    }

    @Override
    public boolean isQueued(int taskId) {
        CraftTask task = tasks.get(taskId);
        return task != null && !task.cancelled;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    @Override
    public void runTask(Plugin plugin, Consumer<BukkitTask> task) {
        runTaskLater(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return runTaskLaterAsynchronously(plugin, task, 0);
    }

    @Override
    public void runTaskAsynchronously(Plugin plugin, Consumer<BukkitTask> task) {
        runTaskLaterAsynchronously(plugin, task, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1);
    }

    @Override
    public void runTaskLater(Plugin plugin, Consumer<BukkitTask> task, long delay) {
        runTaskTimer(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return runTaskTimerAsynchronously(plugin, task, delay, -1);
    }

    @Override
    public void runTaskLaterAsynchronously(Plugin plugin, Consumer<BukkitTask> task, long delay) {
        runTaskTimerAsynchronously(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    @Override
    public void runTaskTimer(Plugin plugin, Consumer<BukkitTask> task, long delay, long period) {
        schedule(plugin, task, true, delay, period);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period);
    }

    @Override
    public void runTaskTimerAsynchronously(Plugin plugin, Consumer<BukkitTask> task, long delay, long period) {
        schedule(plugin, task, false, delay, period);
    }
}
