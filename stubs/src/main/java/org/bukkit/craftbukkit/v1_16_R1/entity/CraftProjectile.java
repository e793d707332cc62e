// Stand-in for CraftBukkit 1.16.1 (host server): CraftProjectile, a thrown or shot entity and its shooter.
package org.bukkit.craftbukkit.v1_16_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R1.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FishHook;
import org.bukkit.projectiles.ProjectileSource;

public class CraftProjectile extends CraftEntity implements FishHook {
    private ProjectileSource shooter;

    public CraftProjectile(CraftServer server, EntityType type, UUID uniqueId, Location location) {
        super(server, type, uniqueId, location);
    }

    @Override
    public ProjectileSource getShooter() {
        return shooter;
    }

    @Override
    public void setShooter(ProjectileSource source) {
        shooter = source;
    }
}
