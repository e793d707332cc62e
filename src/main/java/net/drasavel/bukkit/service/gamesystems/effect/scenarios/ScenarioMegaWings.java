/*
 * Builds a one-frame figure of mirrored points on the plane z = -0.3, spanning y 1 to 2.5 and x up
 * to ±1.95, followed by delay pause ticks. The first particle draws 27 mirrored pairs reaching the
 * widest points. The second draws 15 pairs confined to x 0.21 to 1.07 and y 1.2 to 2.125. The
 * frame holds 84 entries in all.
 */
package net.drasavel.bukkit.service.gamesystems.effect.scenarios;

import java.util.LinkedList;
import java.util.List;

import net.drasavel.bukkit.service.gamesystems.effect.ParticleData;
import net.drasavel.bukkit.service.gamesystems.effect.ParticleOffset;

import org.bukkit.Particle;
import org.bukkit.util.Vector;

public class ScenarioMegaWings extends Scenario {
    /**
     * speed is an int, widened to the double speed of each ParticleData.
     */
    public ScenarioMegaWings(Particle particle, Particle secondParticle, int delay, int speed) {
        List<ParticleOffset> list = new LinkedList<>();
        ParticleData data = new ParticleData(particle, true, 1, 0, 0, 0, speed);
        // Each ParticleData object is shared by all the points drawn with it.
        ParticleData secondData = new ParticleData(secondParticle, true, 1, 0, 0, 0, speed);

        // Points go in this listed order, not sorted by position; Effect plays them all on the
        // same tick, in list order.
        mirrorDraw(list, 0.53d, 1d, -0.3d, data);
        mirrorDraw(list, 0.39d, 1.1d, -0.3d, data);
        mirrorDraw(list, 0.19d, 1.1d, -0.3d, data);
        mirrorDraw(list, 0.8d, 1.1d, -0.3d, data);
        mirrorDraw(list, 0.21d, 1.2d, -0.3d, data);
        mirrorDraw(list, 0.0d, 1.1d, -0.3d, data);
        mirrorDraw(list, 1.1d, 1.188d, -0.3d, data);
        mirrorDraw(list, 1.275d, 1.25d, -0.3d, data);
        mirrorDraw(list, 0.4d, 1.4d, -0.3d, data);
        mirrorDraw(list, 1.47d, 1.4d, -0.3d, data);
        mirrorDraw(list, 1.47d, 1.54d, -0.3d, data);
        mirrorDraw(list, 1.3d, 1.6d, -0.3d, data);
        mirrorDraw(list, 0.4d, 1.75d, -0.3d, data);
        mirrorDraw(list, 1.5d, 1.75d, -0.3d, data);
        mirrorDraw(list, 1.52d, 1.9d, -0.3d, data);
        mirrorDraw(list, 0.645d, 1.98d, -0.3d, data);
        mirrorDraw(list, 1.47d, 1.99d, -0.3d, data);
        mirrorDraw(list, 1.17d, 2d, -0.3d, data);
        mirrorDraw(list, 1.7d, 2.1d, -0.3d, data);
        mirrorDraw(list, 1.47d, 2.1d, -0.3d, data);
        mirrorDraw(list, 1.65d, 2.1d, -0.3d, data);
        mirrorDraw(list, 0.85d, 2.19d, -0.3d, data);
        mirrorDraw(list, 1.07d, 2.19d, -0.3d, data);
        mirrorDraw(list, 1.23d, 2.3d, -0.3d, data);
        mirrorDraw(list, 1.64d, 2.32d, -0.3d, data);
        mirrorDraw(list, 1.95d, 2.45d, -0.3d, data);
        mirrorDraw(list, 1.3d, 2.5d, -0.3d, data);

        // Second set; the point (±0.21, 1.2) is also in the first set, so both particles appear
        // there.
        mirrorDraw(list, 0.21d, 1.2d, -0.3d, secondData);
        mirrorDraw(list, 0.53d, 1.2d, -0.3d, secondData);
        mirrorDraw(list, 0.42d, 1.375d, -0.3d, secondData);
        mirrorDraw(list, 0.635d, 1.375d, -0.3d, secondData);
        mirrorDraw(list, 0.85d, 1.375d, -0.3d, secondData);
        mirrorDraw(list, 0.635d, 1.563d, -0.3d, secondData);
        mirrorDraw(list, 0.42d, 1.65d, -0.3d, secondData);
        mirrorDraw(list, 0.85d, 1.65d, -0.3d, secondData);
        mirrorDraw(list, 0.635d, 1.75d, -0.3d, secondData);
        mirrorDraw(list, 1.07d, 1.75d, -0.3d, secondData);
        mirrorDraw(list, 0.635d, 1.94d, -0.3d, secondData);
        mirrorDraw(list, 0.85d, 1.94d, -0.3d, secondData);
        mirrorDraw(list, 1.07d, 1.94d, -0.3d, secondData);
        mirrorDraw(list, 0.75d, 2.05d, -0.3d, secondData);
        mirrorDraw(list, 1.07d, 2.125d, -0.3d, secondData);

        // With delay 0 the frame plays every second tick under Effect.
        addNextParticles(list);
        addNextPause(delay);
    }

    /**
     * Adds the point and its reflection across x = 0; an x of 0 gives two entries at the same
     * spot.
     */
    private void mirrorDraw(List<ParticleOffset> list, double x, double y, double z, ParticleData data) {
        list.add(new ParticleOffset(new Vector(x, y, z), data));
        list.add(new ParticleOffset(new Vector(-x, y, z), data));
    }
}
