/*
 * Die behavior whose die method offsets the given Location in place by a new zero-length Vector.
 */
package net.drasavel.bukkit.test.dungeon.enemys.enemy.die;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class FireDie implements DieBehavior{
    @Override
    public void die(Location location) {
        location.add(new Vector());
    }
}
