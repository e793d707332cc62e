// Stand-in for the Bukkit API (host server): Cancellable, an event that can be cancelled.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
