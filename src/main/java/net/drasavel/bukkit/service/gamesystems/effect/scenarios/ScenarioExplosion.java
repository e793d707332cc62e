/*
 * Builds a single frame of bursts at (0, 1, 0), one per given particle type plus fixed cloud and
 * smoke bursts, then 60 pause ticks, so under Effect it repeats every 62 ticks.
 */
package net.drasavel.bukkit.service.gamesystems.effect.scenarios;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import net.drasavel.bukkit.service.gamesystems.effect.ParticleData;
import net.drasavel.bukkit.service.gamesystems.effect.ParticleOffset;

import org.bukkit.Particle;
import org.bukkit.util.Vector;

public class ScenarioExplosion extends Scenario {

    public ScenarioExplosion(Particle[] particles, int count, double radius, double speed) {
        // Each given type gets count particles with spread radius on every axis; an empty array
        // leaves only the two fixed bursts.
        List<ParticleOffset> list = Arrays.stream(particles).map(par ->
                new ParticleOffset(
                        new Vector(0, 1, 0),
                        new ParticleData(par, true, count, radius, radius, radius, speed)))
                .collect(Collectors.toCollection(LinkedList::new));

        list.add(new ParticleOffset(
                new Vector(0, 1, 0),
                new ParticleData(Particle.CLOUD, true, 10, 0.5, 0.5, 0.5, 0.2)));

        // The smoke spread is a third of radius: radius 3 gives 1.
        list.add(new ParticleOffset(
                new Vector(0, 1, 0),
                new ParticleData(Particle.SMOKE_NORMAL, true, 3,
                        radius / 3, radius / 3, radius / 3, 0.03)));

        addNextParticles(list);
        addNextPause(60);
    }
}
