// Stand-in for CraftBukkit 1.16.1 (host server): CraftTask, one scheduled task with its next run tick.
package org.bukkit.craftbukkit.v1_16_R1.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

class CraftTask implements BukkitTask, Runnable {
    private final int id;
    private final Plugin plugin;
    private final Object task;
    private final boolean sync;
    private final CraftScheduler scheduler;
    final long period;
    volatile long nextRun;
    volatile boolean cancelled;
    volatile boolean running;

    CraftTask(CraftScheduler scheduler, Plugin plugin, Object task, int id, boolean sync, long period) {
        this.scheduler = scheduler;
        this.plugin = plugin;
        this.task = task;
        this.id = id;
        this.sync = sync;
        this.period = period;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (task instanceof Runnable) {
            ((Runnable) task).run();
        } else {
            ((Consumer<BukkitTask>) task).accept(this);
        }
    }

    @Override
    public int getTaskId() {
        return id;
    }

    @Override
    public Plugin getOwner() {
        return plugin;
    }

    @Override
    public boolean isSync() {
        return sync;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        scheduler.cancelTask(id);
    }

    Object getTask() {
        return task;
    }
}
