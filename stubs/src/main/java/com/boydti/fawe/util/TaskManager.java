// Stand-in for FastAsyncWorldEdit (FAWE): TaskManager, FAWE's way to run work off the main thread.
package com.boydti.fawe.util;

import org.bukkit.Bukkit;

public abstract class TaskManager {
    public static TaskManager IMP = new TaskManager() {
        @Override
        public void async(Runnable runnable) {
            Bukkit.getScheduler().runTaskAsynchronously(Bukkit.getPluginManager().getPlugins()[0], runnable);
        }
    };

    public abstract void async(Runnable runnable);
}
