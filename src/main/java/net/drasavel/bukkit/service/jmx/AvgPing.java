/*
 * Exposes over JMX the mean ping of online players: each player's ping from NMS is summed, then
 * divided by the player count.
 */
package net.drasavel.bukkit.service.jmx;

import net.drasavel.bukkit.util.NMS;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class AvgPing implements AvgPingMBean {
    @Override
    public int getAvgPing() {
        int pingSum = 0;
        for (Player player : Bukkit.getOnlinePlayers()) {
            pingSum += NMS.getManager().getPing(player);
        }
        // An empty server returns 0 instead of dividing by zero. Division truncates, so pings 30
        // and 45 give 37.
        if (Bukkit.getOnlinePlayers().isEmpty()) {
            return 0;
        }
        return pingSum / Bukkit.getOnlinePlayers().size();
    }
}
