/*
 * Emits each given particle type from one point 0.1 above the origin, using the shared count,
 * spread offsets and speed, as a single step followed by a pause of delay.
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

public class ScenarioTrail extends Scenario {

   public ScenarioTrail(Particle[] particles, int count, double speed, int delay) {
      // Delegates with zero spread on every axis.
      this(particles, count, speed, delay, 0, 0, 0);
   }

   public ScenarioTrail(Particle[] particles, int count, double speed, int delay, double offsetX, double offsetY, double offsetZ) {
      // Builds one offset per array element, in array order. An empty array yields an empty step.
      List<ParticleOffset> list = Arrays.stream(particles).map(
            par -> new ParticleOffset(new Vector(0, 0.1, 0),
                  new ParticleData(par, true, count, offsetX, offsetY, offsetZ, speed))
      ).collect(Collectors.toCollection(LinkedList::new));
      addNextParticles(list);
      addNextPause(delay);
   }
}
