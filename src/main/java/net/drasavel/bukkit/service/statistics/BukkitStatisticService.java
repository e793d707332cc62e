/*
 * Clears the core StatisticService cache for a player's session id on both join and quit, so a
 * player's cache never carries over between visits.
 */
package net.drasavel.bukkit.service.statistics;

import net.drasavel.bukkit.api.Session;
import net.drasavel.core.api.StatisticService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BukkitStatisticService implements Listener {

    @Autowired
    StatisticService statisticService;



    /**
     * MONITOR runs after every other quit handler, so the cache entry is dropped only once they
     * have all finished with it.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void on(PlayerQuitEvent e) {
        Session session = Session.getSession(e.getPlayer());
        statisticService.removeCache(session.getId());
    }

    /**
     * LOWEST runs first on join, so the stale entry for this id is removed before other join
     * handlers run.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void on(PlayerJoinEvent e){
        Session session = Session.getSession(e.getPlayer());
        statisticService.removeCache(session.getId());
    }

}
