/*
 * Spawns firework entities that carry one effect. playFirework bursts its firework on the spot,
 * while launchFirework sends it flying with a given power. Both build the firework through spawn,
 * which writes the effect and power into the entity's meta.
 */
package net.drasavel.bukkit.util;

import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.util.Vector;

public final class FireworkUtils {

    /**
     * A firework that bursts at the location at once.
     */
    public static void playFirework(Location location, FireworkEffect.Type type, Color color, boolean flicker, boolean trail) {
        FireworkEffect effect = FireworkEffect.builder().with(type).withColor(color).flicker(flicker).trail(trail).build();
        // Power 0 plus detonate makes the burst happen at the spawn point instead of after a
        // flight.
        spawn(location, effect, 0).detonate();
    }

    /**
     * A firework that flies off with the velocity; a higher power flies longer before it bursts.
     */
    public static void launchFirework(Location location, FireworkEffect effect, Vector velocity, int power) {
        spawn(location, effect, power).setVelocity(velocity);
    }

    private static Firework spawn(Location location, FireworkEffect effect, int power) {
        // The location must carry a world, since the firework is spawned there.
        Firework firework = location.getWorld().spawn(location, Firework.class);
        FireworkMeta meta = firework.getFireworkMeta();
        meta.addEffect(effect);
        meta.setPower(power);
        // The edited meta only takes effect on the entity once it is set back.
        firework.setFireworkMeta(meta);
        return firework;
    }

    private FireworkUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
