/*
 * Builds a larger wing outline from 27 hard-coded points, each added twice through mirrorDraw at x
 * and -x, so the step holds 54 offsets. All points sit at z -0.3 and share one ParticleData built
 * from the given particle and speed. The constructor fills a list, registers it as a single
 * particle step, then queues a pause of delay.
 */
package net.drasavel.bukkit.service.gamesystems.effect.scenarios;

import java.util.LinkedList;
import java.util.List;

import net.drasavel.bukkit.service.gamesystems.effect.ParticleData;
import net.drasavel.bukkit.service.gamesystems.effect.ParticleOffset;

import org.bukkit.Particle;
import org.bukkit.util.Vector;

public class ScenarioSuperWings extends Scenario {

    public ScenarioSuperWings(Particle particle, int delay, int speed) {
        var list = new LinkedList<ParticleOffset>();
        // A single instance backs every point, with a count of 1 and zero spread, so each point
        // shows exactly one particle.
        var data = new ParticleData(particle, true, 1, 0.0, 0.0, 0.0, speed);
        mirrorDraw(list, 0.53, 1.0, -0.3, data);
        mirrorDraw(list, 0.39, 1.1, -0.3, data);
        mirrorDraw(list, 0.19, 1.1, -0.3, data);
        mirrorDraw(list, 0.8, 1.1, -0.3, data);
        mirrorDraw(list, 0.21, 1.2, -0.3, data);
        // With x 0.0 the mirrored copy lands on the same spot, so this point is listed twice.
        mirrorDraw(list, 0.0, 1.1, -0.3, data);

        mirrorDraw(list, 1.1, 1.188, -0.3, data);
        mirrorDraw(list, 1.275, 1.25, -0.3, data);
        mirrorDraw(list, 0.4, 1.4, -0.3, data);
        mirrorDraw(list, 1.47, 1.4, -0.3, data);
        mirrorDraw(list, 1.47, 1.54, -0.3, data);
        mirrorDraw(list, 1.3, 1.6, -0.3, data);
        mirrorDraw(list, 0.4, 1.75, -0.3, data);
        mirrorDraw(list, 1.5, 1.75, -0.3, data);

        mirrorDraw(list, 1.52, 1.9, -0.3, data);
        mirrorDraw(list, 0.645, 1.98, -0.3, data);
        mirrorDraw(list, 1.47, 1.99, -0.3, data);
        mirrorDraw(list, 1.17, 2.0, -0.3, data);
        mirrorDraw(list, 1.7, 2.1, -0.3, data);
        mirrorDraw(list, 1.47, 2.1, -0.3, data);
        mirrorDraw(list, 1.65, 2.1, -0.3, data);

        mirrorDraw(list, 0.85, 2.19, -0.3, data);
        mirrorDraw(list, 1.07, 2.19, -0.3, data);
        mirrorDraw(list, 1.23, 2.3, -0.3, data);
        mirrorDraw(list, 1.64, 2.32, -0.3, data);
        mirrorDraw(list, 1.95, 2.45, -0.3, data);
        mirrorDraw(list, 1.3, 2.5, -0.3, data);
        // The whole list becomes one step, and the pause is added after it so it follows the
        // drawing.
        addNextParticles(list);
        addNextPause(delay);
    }

    /**
     * Appends the point and its reflection across the vertical x = 0 plane, in that order. For
     * example, (0.53, 1.0) gives (0.53, 1.0) and (-0.53, 1.0).
     */
    private void mirrorDraw(List<ParticleOffset> list, double x, double y, double z, ParticleData particleData) {
        list.add(new ParticleOffset(new Vector(x, y, z), particleData));
        list.add(new ParticleOffset(new Vector(-x, y, z), particleData));
    }
}
