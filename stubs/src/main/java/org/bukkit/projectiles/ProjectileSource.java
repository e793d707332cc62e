// Stand-in for the Bukkit API (host server): ProjectileSource, what shot a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
