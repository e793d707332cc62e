// Stand-in for the Bukkit API (host server): EquipmentSlot, where an entity wears or holds items.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
