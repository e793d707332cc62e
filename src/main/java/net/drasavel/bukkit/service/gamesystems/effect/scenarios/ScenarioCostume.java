/*
 * Merges several effect types' scenarios into one whose length is the smallest count that every
 * input length divides, capped at 1000. Frame i joins each input's frame i modulo its length.
 */
package net.drasavel.bukkit.service.gamesystems.effect.scenarios;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.drasavel.bukkit.service.gamesystems.effect.MyEffectType;
import net.drasavel.bukkit.service.gamesystems.effect.ParticleOffset;

public class ScenarioCostume extends Scenario {
    public ScenarioCostume(MyEffectType... effects) {

        int c = 0;
        boolean b = true;
        // Sizes 2 and 3 stop the loop at c = 6; no arguments stop it at c = 1; a scenario with no
        // frames throws ArithmeticException.
        while (c < 1000 & b) {
            b = false;
            c++;
            for (MyEffectType ef : effects) {
                if (c % ef.getScenario().getScenario().size() != 0){
                    b = true;
                    break;
                }
            }
        }

        for (int i = 0; i < c; i++) {
            List<ParticleOffset> list = new ArrayList<>();
            for (MyEffectType ef : effects) {
                Collection<ParticleOffset> col = ef.getScenario()
                        .getScenario()
                        .get(i % ef.getScenario()
                                .getScenario()
                                .size());
                // Null pause frames are skipped, so a tick where every input pauses becomes an
                // empty list.
                if (col != null && !col.isEmpty())
                    list.addAll(col);
            }
            addNextParticles(list);
        }
    }
}
