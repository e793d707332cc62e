// Stand-in for the Bukkit API (host server): BukkitScheduler, runs tasks on the main thread or off it.
package org.bukkit.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/**
 * Declares part of Bukkit's scheduler; Bukkit's own interface also has getActiveWorkers and
 * getPendingTasks, which are absent here.
 */
public interface BukkitScheduler {
    int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);

    int scheduleSyncDelayedTask(Plugin plugin, Runnable task);

    int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

    <T> Future<T> callSyncMethod(Plugin plugin, Callable<T> task);

    void cancelTask(int taskId);

    void cancelTasks(Plugin plugin);

    boolean isCurrentlyRunning(int taskId);

    boolean isQueued(int taskId);

    BukkitTask runTask(Plugin plugin, Runnable task) throws IllegalArgumentException;

    void runTask(Plugin plugin, Consumer<BukkitTask> task) throws IllegalArgumentException;

    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) throws IllegalArgumentException;

    void runTaskAsynchronously(Plugin plugin, Consumer<BukkitTask> task) throws IllegalArgumentException;

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) throws IllegalArgumentException;

    void runTaskLater(Plugin plugin, Consumer<BukkitTask> task, long delay) throws IllegalArgumentException;

    BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) throws IllegalArgumentException;

    void runTaskLaterAsynchronously(Plugin plugin, Consumer<BukkitTask> task, long delay)
            throws IllegalArgumentException;

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) throws IllegalArgumentException;

    void runTaskTimer(Plugin plugin, Consumer<BukkitTask> task, long delay, long period)
            throws IllegalArgumentException;

    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period)
            throws IllegalArgumentException;

    void runTaskTimerAsynchronously(Plugin plugin, Consumer<BukkitTask> task, long delay, long period)
            throws IllegalArgumentException;
}
