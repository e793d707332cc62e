/*
 * Builds a one-frame figure of mirrored points two to three blocks above the origin, chosen by the
 * emotion string, followed by delay pause ticks. HAPPY, ANGRY and HEART each draw 22 points; any
 * other string yields a single point.
 */
package net.drasavel.bukkit.service.gamesystems.effect.scenarios;

import java.util.LinkedList;
import java.util.List;

import net.drasavel.bukkit.service.gamesystems.effect.ParticleData;
import net.drasavel.bukkit.service.gamesystems.effect.ParticleOffset;

import org.bukkit.Particle;
import org.bukkit.util.Vector;

public class ScenarioEmotion extends Scenario {

    public ScenarioEmotion(String emotion, Particle particle, double speed, int delay) {
        // Delegates with count 1, which only the fallback point uses.
        this(emotion, particle, speed, delay, 1);
    }

    public ScenarioEmotion(String emotion, Particle particle, double speed, int delay, int count) {
        List<ParticleOffset> list = new LinkedList<>();
        // Shared by every figure point: one particle each, no spread.
        ParticleData data = new ParticleData(particle, true, 1, 0, 0, 0, speed);

        // A null emotion throws NullPointerException, as with any string switch.
        switch (emotion){
            case "HAPPY":
                // Two five-point columns at x ±0.2 from y 2.6 to 3.0, then a row from x ±0.05 to
                // ±0.5 that rises from y 2.05 to 2.25 moving outward.
                mirrorDraw(list, 0.200, 2.600, 0, data);
                mirrorDraw(list, 0.200, 2.700, 0, data);
                mirrorDraw(list, 0.200, 2.800, 0, data);
                mirrorDraw(list, 0.200, 2.900, 0, data);
                mirrorDraw(list, 0.200, 3.000, 0, data);
                mirrorDraw(list, 0.050, 2.050, 0, data);
                mirrorDraw(list, 0.100, 2.075, 0, data);
                mirrorDraw(list, 0.200, 2.100, 0, data);
                mirrorDraw(list, 0.300, 2.150, 0, data);
                mirrorDraw(list, 0.400, 2.200, 0, data);
                mirrorDraw(list, 0.500, 2.250, 0, data);
                break;
            case "ANGRY":
                // The columns sit 0.1 higher, and the lower row falls from y 2.25 near the middle
                // to 2.075 at x ±0.5.
                mirrorDraw(list, 0.200, 2.700, 0, data);
                mirrorDraw(list, 0.200, 2.800, 0, data);
                mirrorDraw(list, 0.200, 2.900, 0, data);
                mirrorDraw(list, 0.200, 3.000, 0, data);
                mirrorDraw(list, 0.200, 3.100, 0, data);
                mirrorDraw(list, 0.050, 2.250, 0, data);
                mirrorDraw(list, 0.100, 2.250, 0, data);
                mirrorDraw(list, 0.200, 2.200, 0, data);
                mirrorDraw(list, 0.300, 2.150, 0, data);
                mirrorDraw(list, 0.400, 2.100, 0, data);
                mirrorDraw(list, 0.500, 2.075, 0, data);
                break;
            case "HEART":
                // An outline that widens from x ±0.1 at y 2.1 to ±0.5 between 2.5 and 2.7, then
                // closes to ±0.1 at 2.8, leaving a dip at the top centre.
                mirrorDraw(list, 0.100, 2.100, 0, data);
                mirrorDraw(list, 0.200, 2.200, 0, data);
                mirrorDraw(list, 0.300, 2.300, 0, data);
                mirrorDraw(list, 0.400, 2.400, 0, data);
                mirrorDraw(list, 0.500, 2.500, 0, data);
                mirrorDraw(list, 0.500, 2.600, 0, data);
                mirrorDraw(list, 0.500, 2.700, 0, data);
                mirrorDraw(list, 0.400, 2.800, 0, data);
                mirrorDraw(list, 0.300, 2.900, 0, data);
                mirrorDraw(list, 0.200, 2.900, 0, data);
                mirrorDraw(list, 0.100, 2.800, 0, data);
                break;
            default:
                // This point gets its own frame ahead of the still-empty list, so the fallback
                // scenario is one point, then one empty frame, then the pauses.
                addNextParticle(new ParticleOffset(new Vector(-0.3, 2.2, 0.3),
                        new ParticleData(particle, true, count, 0, 0, 0, speed)));
                break;
        }
        addNextParticles(list);
        addNextPause(delay);
    }

    /**
     * Adds the point and its reflection across x = 0.
     */
    private void mirrorDraw(List<ParticleOffset> list, double x, double y, double z, ParticleData data) {
        list.add(new ParticleOffset(new Vector(x, y, z), data));
        list.add(new ParticleOffset(new Vector(-x, y, z), data));
    }
}
