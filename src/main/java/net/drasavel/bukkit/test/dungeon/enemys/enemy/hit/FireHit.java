/*
 * Hit behavior whose hit method offsets the given Location in place by a new zero-length Vector.
 */
package net.drasavel.bukkit.test.dungeon.enemys.enemy.hit;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class FireHit implements HitBehavior{
    @Override
    public void hit(Location location) {
        location.add(new Vector());
    }

}
