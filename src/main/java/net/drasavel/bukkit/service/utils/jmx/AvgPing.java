/*
 * Reports the mean ping of online players, truncated to an integer: pings 50 and 75 give 62.
 */
package net.drasavel.bukkit.service.utils.jmx;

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

        int online = Bukkit.getOnlinePlayers().size();
        // Avoids dividing by zero when nobody is online.
        if (online == 0) {
            return 0;
        }
        return pingSum / online;
    }
}
