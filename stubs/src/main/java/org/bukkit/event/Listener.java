// Stand-in for the Bukkit API (host server): Listener, a marker for classes with event handlers.
package org.bukkit.event;

public interface Listener {
}
