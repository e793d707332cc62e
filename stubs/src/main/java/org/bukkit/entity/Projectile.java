// Stand-in for the Bukkit API (host server): Projectile, something thrown or shot.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public interface Projectile extends Entity {
    ProjectileSource getShooter();

    void setShooter(ProjectileSource source);
}
