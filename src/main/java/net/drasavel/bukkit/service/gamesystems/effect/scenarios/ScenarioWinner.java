/*
 * Scatters 250 single-particle falling-dust effects at random positions. Each effect uses a random
 * one of 15 wool-based variants. Every particle is registered individually through
 * addNextParticle, and no pause is queued.
 */
package net.drasavel.bukkit.service.gamesystems.effect.scenarios;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.drasavel.bukkit.service.gamesystems.effect.ParticleData;
import net.drasavel.bukkit.service.gamesystems.effect.ParticleOffset;
import net.drasavel.bukkit.util.MaterialUtils;

import org.bukkit.util.Vector;

public class ScenarioWinner extends Scenario {

    public ScenarioWinner() {
        // Holds the 15 variants built from the WOOL material with the indices 1 to 15. Each later
        // particle picks one uniformly through nextInt(size).
        List<ParticleData> particles = new ArrayList<>(15);
        particles.add(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 1));
        particles.add(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 2));
        particles.add(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 3));
        particles.add(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 4));
        particles.add(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 5));
        particles.add(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 6));
        particles.add(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 7));
        particles.add(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 8));
        particles.add(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 9));
        particles.add(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 10));
        particles.add(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 11));
        particles.add(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 12));
        particles.add(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 13));
        particles.add(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 14));
        particles.add(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 15));
        // A fresh unseeded Random is used, so each instance scatters differently.
        var random = new Random();
        // The loops run 50 × 5 = 250 times. The nesting only affects the count, because each pass
        // does the same thing.
        for (int i = 0; i < 50; i++) {
            for (int j = 0; j < 5; j++) {
                // nextInt(2000) returns 0 to 1999. x and z subtract 1000 and divide by 1000,
                // giving -1.0 to 0.999 in steps of 0.001. y divides only, giving 0.0 to 1.999. For
                // example, a draw of 1500 gives x = 0.5.
                addNextParticle(new ParticleOffset(
                        new Vector(
                                ((double) random.nextInt(2000) - 1000) / 1000,
                                ((double) random.nextInt(2000)) / 1000,
                                ((double) random.nextInt(2000) - 1000) / 1000),
                        particles.get(random.nextInt(particles.size()))));
            }

        }
    }
}
