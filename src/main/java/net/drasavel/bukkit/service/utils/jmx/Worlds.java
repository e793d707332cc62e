/*
 * Reports how many worlds are loaded, on each read.
 */
package net.drasavel.bukkit.service.utils.jmx;

import org.bukkit.Bukkit;

public class Worlds implements WorldsMBean {

    @Override
    public int getWorlds() {
        return Bukkit.getWorlds().size();
    }
}
