/*
 * Sums entity counts across every loaded world, recomputed on each call.
 */
package net.drasavel.bukkit.service.utils.jmx;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class Entities implements EntitiesMBean {

    @Override
    public int getEntities() {
        int result = 0;
        for (World world : Bukkit.getWorlds()) {
            result += world.getEntityCount();
        }
        return result;
    }
}
