/*
 * Exposes over JMX the sum of getEntityCount across all worlds, recomputed on each read.
 */
package net.drasavel.bukkit.service.jmx;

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
