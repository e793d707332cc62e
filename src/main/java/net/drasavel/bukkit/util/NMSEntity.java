/*
 * Lets version-specific custom entities return their Bukkit-side Entity.
 */
package net.drasavel.bukkit.util;

import org.bukkit.entity.Entity;

public interface NMSEntity {
    Entity getBukkitEntity();
}
