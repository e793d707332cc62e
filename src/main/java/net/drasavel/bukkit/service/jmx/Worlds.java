/*
 * Exposes over JMX how many worlds Bukkit currently has loaded.
 */
package net.drasavel.bukkit.service.jmx;

import org.bukkit.Bukkit;

public class Worlds implements WorldsMBean {
    @Override
    public int getWorlds() {
        return Bukkit.getWorlds().size();
    }
}
