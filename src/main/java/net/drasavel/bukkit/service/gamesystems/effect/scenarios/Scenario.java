/*
 * Holds an ordered list of frames, each a list of particle offsets for one tick, where a null
 * entry is a pause tick.
 */
package net.drasavel.bukkit.service.gamesystems.effect.scenarios;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import net.drasavel.bukkit.service.gamesystems.effect.ParticleOffset;

import org.bukkit.util.Vector;

public class Scenario {
    private final LinkedList<List<ParticleOffset>> scenario = new LinkedList<>();

    public void addNextParticles(List<ParticleOffset> particleOffsets) {
        scenario.add(particleOffsets);
    }

    public void addNextParticle(ParticleOffset particleOffset) {
        scenario.add(Collections.singletonList(particleOffset));
    }

    public void addNextPause(int countTick) {
        for (int i = 0; i < countTick; i++) {
            scenario.add(null);
        }
    }

    /**
     * Returns the live list, not a copy; Effect iterates this same list.
     */
    public List<List<ParticleOffset>> getScenario() {
        return scenario;
    }

    /**
     * Each offset is updated through setVector, so an offset object listed in several frames, or
     * shared with another scenario, is shifted once per listing.
     */
    public Scenario setOffset(Vector vector) {
        scenario.stream().filter(Objects::nonNull)
                .forEach(particles -> particles.forEach(particle -> particle.setVector(particle.getVector().add(vector))));
        return this;
    }

}
