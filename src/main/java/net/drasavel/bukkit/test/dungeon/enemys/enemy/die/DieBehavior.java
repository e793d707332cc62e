/*
 * Declares the single die callback an enemy's death behavior implements.
 */
package net.drasavel.bukkit.test.dungeon.enemys.enemy.die;

import org.bukkit.Location;

public interface DieBehavior {
    public void die(Location location);
}
