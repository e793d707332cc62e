/*
 * Declares the single hit callback an enemy's hit behavior implements.
 */
package net.drasavel.bukkit.test.dungeon.enemys.enemy.hit;

import org.bukkit.Location;

public interface HitBehavior {
    public void hit(Location location);
}
