/*
 * Hit behavior whose hit method does nothing with the location it receives.
 */
package net.drasavel.bukkit.test.dungeon.enemys.enemy.hit;

import org.bukkit.Location;

public class NoHaveHit implements HitBehavior{
    @Override
    public void hit(Location location) {
    }

}
