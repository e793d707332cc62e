package net.drasavel.bukkit.service.utils.myevents;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.hotitem.HotItem;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.springframework.stereotype.Component;

/**
 * Turns Bukkit's events into the plug-in's session events: a click with a hot-bar item and a move
 * onto another block.
 */
@Component
public class MyEventsListener implements Listener {

    @EventHandler(priority = EventPriority.LOW)
    public void on(PlayerInteractEvent event) {
        Session session = Session.getSession(event.getPlayer());
        if (session == null || event.getItem() == null) return;
        HotItem hotItem = session.getHotBar().getItem(event.getItem());
        if (hotItem == null) return;

        // The item is never used as a Bukkit item.
        event.setCancelled(true);
        boolean right = event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK;
        SessionInteractMyEvent interact = new SessionInteractMyEvent(session, right);
        Bukkit.getPluginManager().callEvent(interact);
        if (!interact.isCancelled()) hotItem.interact(interact);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void on(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        // Compared by block coordinates, so no block is looked up on every move.
        if (to == null || from.getWorld() == to.getWorld() && from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY() && from.getBlockZ() == to.getBlockZ()) return;
        Session session = Session.getSession(event.getPlayer());
        if (session == null) return;

        PlayerMoveOnBlockMyEvent move = new PlayerMoveOnBlockMyEvent(session, from, to);
        Bukkit.getPluginManager().callEvent(move);
        if (move.isCancelled()) event.setCancelled(true);
    }
}
