/*
 * Builds a four-frame animation of points on the plane z = -0.3 at heights 1 to 1.4, with no pause
 * frames, so under Effect it cycles every five ticks, counting the reload tick.
 */
package net.drasavel.bukkit.service.gamesystems.effect.scenarios;

import java.util.LinkedList;
import java.util.List;

import net.drasavel.bukkit.service.gamesystems.effect.ParticleData;
import net.drasavel.bukkit.service.gamesystems.effect.ParticleOffset;

import org.bukkit.Particle;
import org.bukkit.util.Vector;

public class ScenarioCapeFill extends Scenario {

    public ScenarioCapeFill(Particle particle) {
        // Wraps the bare particle with ParticleData.wrap and builds the same frames.
        this(ParticleData.wrap(particle));
    }

    public ScenarioCapeFill(ParticleData particleData) {
        List<ParticleOffset> particles;
        particles = new LinkedList<>();
        // Frame one holds two points on the negative x side, at (-0.2, 1.4) and (-0.5, 1).
        particles.add(new ParticleOffset(
                new Vector(-0.2D, 1.4D, -0.3D), particleData));
        particles.add(new ParticleOffset(
                new Vector(-0.5D, 1D, -0.3D), particleData));
        addNextParticles(particles);

        particles = new LinkedList<>();
        // Frame two pairs x -0.35 and 0.35 at height 1.2.
        particles.add(new ParticleOffset(
                new Vector(-0.35D, 1.2D, -0.3D), particleData));
        particles.add(new ParticleOffset(
                new Vector(0.35D, 1.2D, -0.3D), particleData));
        addNextParticles(particles);

        particles = new LinkedList<>();
        // Frame three mirrors frame one onto positive x.
        particles.add(new ParticleOffset(
                new Vector(0.2D, 1.4D, -0.3D), particleData));
        particles.add(new ParticleOffset(
                new Vector(0.5D, 1D, -0.3D), particleData));
        addNextParticles(particles);

        // The fourth frame gets its own list, holding a single point.
        particles = new LinkedList<>();
        particles.add(new ParticleOffset(
                new Vector(0d, 1.4D, -0.3D), particleData));
        addNextParticles(particles);

    }

}
