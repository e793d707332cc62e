/*
 * Die behavior whose die method does nothing with the location it receives.
 */
package net.drasavel.bukkit.test.dungeon.enemys.enemy.die;

import org.bukkit.Location;

public class NoHaveDie implements DieBehavior{
    @Override
    public void die(Location location) {
    }

}
