/*
 * Builds a ring of points at height 2, one point per frame, so an Effect traces the ring one point
 * per tick; the defaults are radius 0.5 and 10 points.
 */
package net.drasavel.bukkit.service.gamesystems.effect.scenarios;

import net.drasavel.bukkit.service.gamesystems.effect.ParticleData;
import net.drasavel.bukkit.service.gamesystems.effect.ParticleOffset;

import org.bukkit.Particle;
import org.bukkit.util.Vector;

public class ScenarioNimbus extends Scenario {

    public ScenarioNimbus(ParticleData particle) {
        this(particle, 0.5, 10);
    }

    public ScenarioNimbus(Particle particle) {
        this(particle, 0.5, 10);
    }

    public ScenarioNimbus(Particle particle, double radius, int count) {
        this(ParticleData.wrap(particle), radius, count);
    }

    public ScenarioNimbus(ParticleData particleData, double radius, int count) {
        // Angles step by 2π/count: count 4 gives points near (0.5, 2, 0), (0, 2, 0.5), (-0.5, 2,
        // 0) and (0, 2, -0.5); count 0 gives a single point at angle 0.
        double pi2 = Math.PI * 2, it = pi2 / count;
        double radian = 0;
        for (; radian < pi2; radian += it)
            addNextParticle(new ParticleOffset(
                    new Vector(Math.cos(radian) * radius, 2, Math.sin(radian) * radius),
                    particleData));
    }
}
