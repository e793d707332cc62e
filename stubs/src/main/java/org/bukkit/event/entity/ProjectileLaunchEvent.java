// Stand-in for the Bukkit API (host server): ProjectileLaunchEvent, a projectile is about to fly.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Projectile;

public class ProjectileLaunchEvent extends EntitySpawnEvent {
    public ProjectileLaunchEvent(Entity what) {
        super(what);
    }

    @Override
    public Projectile getEntity() {
        return (Projectile) entity;
    }
}
