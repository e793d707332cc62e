/*
 * Reports the current number of online players on each read.
 */
package net.drasavel.bukkit.service.utils.jmx;

import org.bukkit.Bukkit;

public class Online implements OnlineMBean {

    @Override
    public int getOnline() {
        return Bukkit.getOnlinePlayers().size();
    }
}
