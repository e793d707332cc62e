/*
 * Builds one frame with a single large-smoke point 1.5 above the origin, made by
 * ParticleData.getDirected; with no pauses, Effect plays it every second tick.
 */
package net.drasavel.bukkit.service.gamesystems.effect.scenarios;

import net.drasavel.bukkit.service.gamesystems.effect.ParticleData;
import net.drasavel.bukkit.service.gamesystems.effect.ParticleOffset;

import org.bukkit.Particle;
import org.bukkit.util.Vector;

public class ScenarioHerobrin extends Scenario {
    public ScenarioHerobrin() {
        ParticleData data = ParticleData.getDirected(Particle.SMOKE_LARGE,
                new Vector(0, -1, 0), 0.2);

        addNextParticle(new ParticleOffset(new Vector(0.0, 1.5, 0.0), data));
    }
}
