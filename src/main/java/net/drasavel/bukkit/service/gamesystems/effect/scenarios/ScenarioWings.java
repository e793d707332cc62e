/*
 * Draws a wing outline from 21 hard-coded points, each mirrored through mirrorDraw into 42 offsets
 * at z -0.3. All offsets share one ParticleData built from the particle and speed. The list is
 * registered as one step followed by a pause of delay.
 */
package net.drasavel.bukkit.service.gamesystems.effect.scenarios;

import java.util.LinkedList;
import java.util.List;

import net.drasavel.bukkit.service.gamesystems.effect.ParticleData;
import net.drasavel.bukkit.service.gamesystems.effect.ParticleOffset;

import org.bukkit.Particle;
import org.bukkit.util.Vector;

public class ScenarioWings extends Scenario {
    /**
     * Only the particle type is taken from the given data. Its count, offsets and other settings
     * are replaced by the values the other constructor builds.
     */
    public ScenarioWings(ParticleData par, int delay, int speed) {
        this(par.getParticle(), delay, speed);
    }

    public ScenarioWings(Particle particle, int delay, int speed) {
        var list = new LinkedList<ParticleOffset>();
        // Shared by every point, with a count of 1 and no spread.
        var data = new ParticleData(particle, true, 1, 0.0, 0.0, 0.0, speed);
        final double up = 1.5;
        final double move = 0.24;
        mirrorDraw(list, 0.0375, 0.8, -0.3, data);
        mirrorDraw(list, 0.0750, 1.0, -0.3, data);
        mirrorDraw(list, 0.1500, 1.25, -0.3, data);
        mirrorDraw(list, 0.3000, 1.15, -0.3, data);
        mirrorDraw(list, 0.4000, 1.25, -0.3, data);
        mirrorDraw(list, 0.5000, 1.00, -0.3, data);
        mirrorDraw(list, 0.5300, 0.80, -0.3, data);

        mirrorDraw(list, 0.5600, 0.65, -0.3, data);
        mirrorDraw(list, 0.5850, 0.40, -0.3, data);
        mirrorDraw(list, 0.6000, 0.29, -0.3, data);
        mirrorDraw(list, 0.5600, 0.20, -0.3, data);
        mirrorDraw(list, 0.5000, 0.29, -0.3, data);
        mirrorDraw(list, 0.3500, 0.38, -0.3, data);

        mirrorDraw(list, 0.2250, 0.45, -0.3, data);
        mirrorDraw(list, 0.1000, 0.69, -0.3, data);
        mirrorDraw(list, 0.1500, 0.80, -0.3, data);
        mirrorDraw(list, 0.2300, 1.00, -0.3, data);
        mirrorDraw(list, 0.3400, 0.79, -0.3, data);
        mirrorDraw(list, 0.0900, 0.70, -0.3, data);

        mirrorDraw(list, 0.3800, 0.65, -0.3, data);
        mirrorDraw(list, 0.5000, 0.40, -0.3, data);
        // Registering the list before the pause makes the wait follow the drawn outline.
        addNextParticles(list);
        addNextPause(delay);
    }

    /**
     * Adds the point and its copy with x negated, so the shape is symmetric about x = 0.
     */
    private void mirrorDraw(List<ParticleOffset> list, double x, double y, double z, ParticleData data) {
        list.add(new ParticleOffset(new Vector(x, y, z), data));
        list.add(new ParticleOffset(new Vector(-x, y, z), data));
    }

}
