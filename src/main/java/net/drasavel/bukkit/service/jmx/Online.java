/*
 * Exposes over JMX the current number of online players.
 */
package net.drasavel.bukkit.service.jmx;

import org.bukkit.Bukkit;

public class Online implements OnlineMBean {
    @Override
    public int getOnline() {
        return Bukkit.getOnlinePlayers().size();
    }
}
