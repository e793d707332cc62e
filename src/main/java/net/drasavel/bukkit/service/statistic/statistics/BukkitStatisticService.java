/*
 * Clears the StatisticService cache for a player's session id both when the player joins and when
 * the player quits.
 */
package net.drasavel.bukkit.service.statistic.statistics;

import net.drasavel.bukkit.api.player.Session;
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
     * MONITOR priority runs last, so the entry is dropped only after every other quit handler has
     * run.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void on(PlayerQuitEvent event){
        Session session = Session.getSession(event.getPlayer());
        statisticService.removeCache(session.getId());
    }
    /**
     * LOWEST priority runs first, so the entry is dropped before other join handlers run.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void on(PlayerJoinEvent event){
        Session session = Session.getSession(event.getPlayer());
        statisticService.removeCache(session.getId());
    }
}
