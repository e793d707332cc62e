/*
 * Draws simple particle shapes, a circle or a straight line, by calling WorldUtils.easyParticles
 * once per point.
 */
package net.drasavel.bukkit.util;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

public class ParticleUtils {

    public static void createCircle(Location location, Particle particle, float radius, double speed) {
        // i runs 0, 0.5, …, 49.5, which gives 100 particles; read as radians that spans about
        // eight turns, so points overlap instead of being spaced evenly around one circle.
        for (double i = 0; i < 50; i+=0.5) {
            float x = radius * (float) Math.sin(i);
            float z = radius * (float) Math.cos(i);
            WorldUtils.easyParticles(location, particle, true, x, 0, z, 1,0,0,0,speed);
        }
    }
    public static void createCircle(Player player, Particle particle, float radius, double speed) {
        createCircle(player.getLocation(), particle, radius, speed);
    }
    public static void createLine(Location location, Particle particle, int l, float increase, double speed) {
        float x=0;
        // Point n gets x = n * increase: for example, l=3 with increase=0.5 gives 0, 0.5 and 1.0,
        // and an l of zero or less draws nothing.
        for (int i = 0; i < l; i++) {
            WorldUtils.easyParticles(location, particle, true, x, 0, 0, 1,0,0,0,speed);
            x+= increase;
        }
    }
    public static void createLine(Player player, Particle particle, int l, float increase, double speed) {
        createLine(player.getLocation(), particle, l, increase, speed);
    }
}
