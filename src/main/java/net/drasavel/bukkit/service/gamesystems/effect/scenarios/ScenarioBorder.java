/*
 * Builds one frame of points outlining a rectangle centred on the origin, with width along x and
 * length along z, followed by delay pause ticks.
 */
package net.drasavel.bukkit.service.gamesystems.effect.scenarios;

import java.util.LinkedList;
import java.util.List;

import net.drasavel.bukkit.service.gamesystems.effect.ParticleData;
import net.drasavel.bukkit.service.gamesystems.effect.ParticleOffset;

import org.bukkit.Particle;
import org.bukkit.util.Vector;

public class ScenarioBorder extends Scenario {
    public ScenarioBorder(Particle particle, double speed, int delay,
                          double width, double height, double length) {

        List<ParticleOffset> list = new LinkedList<>();
        // One ParticleData shared by every point: one particle each, no spread, the given speed.
        ParticleData data = new ParticleData(particle, true, 1, 0, 0, 0, speed);
        double x, y, z;
        x = -width / 2;
        // Rows run from y -height/4 to just below height/4 in steps of height/10, so height 2
        // starts at -0.5 with rows about 0.2 apart; height 0 or less gives no points.
        for (y = -height / 4; y < height / 4; y += 0.1 * height) {
            // Points along z are 4 apart: length 10 gives z -5, -1 and 3.
            for (z = -length / 2; z < length / 2; z += 4) {
                list.add(new ParticleOffset(new Vector(x, y, z), data));
            }
        }
        x = width / 2;
        for (y = -height / 4; y < height / 4; y += 0.1 * height) {
            for (z = -length / 2; z < length / 2; z += 4) {
                list.add(new ParticleOffset(new Vector(x, y, z), data));
            }
        }
        // The two end walls step x by 4 the same way.
        z = -length / 2;
        for (x = -width / 2; x < width / 2; x += 4) {
            for (y = -height / 4; y < height / 4; y += 0.1 * height) {
                list.add(new ParticleOffset(new Vector(x, y, z), data));
            }
        }
        z = length / 2;
        for (x = -width / 2; x < width / 2; x += 4) {
            for (y = -height / 4; y < height / 4; y += 0.1 * height) {
                list.add(new ParticleOffset(new Vector(x, y, z), data));
            }
        }

        addNextParticles(list);
        addNextPause(delay);
    }
}
