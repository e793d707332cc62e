/*
 * Effect with a play limit: apply reports true for its first count calls and false after that.
 */
package net.drasavel.bukkit.service.gamesystems.effect.effects;

import net.drasavel.bukkit.service.gamesystems.effect.scenarios.Scenario;

import org.bukkit.Location;

public class EffectCount extends Effect {
    private final int count;
    private int it = 0;

    public EffectCount(Location location, Scenario scene, int count) {
        super(location, scene);
        this.count = count;
    }

    @Override
    public boolean apply() {
        // Pre-increment: with count 3, calls one to three give true and the fourth gives false;
        // count 0 gives false at once.
        return ++it <= count;
    }
}
