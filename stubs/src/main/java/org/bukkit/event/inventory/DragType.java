// Stand-in for the Bukkit API (host server): DragType, how a drag spreads the cursor.
package org.bukkit.event.inventory;

public enum DragType {
    SINGLE,
    EVEN
}
