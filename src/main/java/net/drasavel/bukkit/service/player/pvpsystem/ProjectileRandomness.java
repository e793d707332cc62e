package net.drasavel.bukkit.service.player.pvpsystem;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.util.Vector;

/**
 * Varies the flight of a launched projectile a little: each velocity component gets a small random
 * offset that grows with the speed.
 */
public class ProjectileRandomness implements Listener {

    private static final double SPREAD = 0.0075;

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        Projectile projectile = event.getEntity();
        Vector velocity = projectile.getVelocity();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        double spread = SPREAD * velocity.length();
        projectile.setVelocity(velocity.add(new Vector(random.nextGaussian() * spread,
                random.nextGaussian() * spread, random.nextGaussian() * spread)));
    }
}
