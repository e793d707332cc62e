/*
 * Drops the window-item packets that follow a right-click whose item use was denied. The Events
 * listener stores a per-session pair of a remaining count of 2 and a timestamp. The packet adapter
 * cancels outgoing window-item packets while that count lasts.
 */
package net.drasavel.bukkit.service.server.bukkitfix;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import net.drasavel.bukkit.api.player.Session;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.Plugin;

public class ListenerItemTwitchOnUse extends PacketAdapter {

    public ListenerItemTwitchOnUse(Plugin plugin) {
        super(plugin, new PacketType[]{
                PacketType.Play.Server.WINDOW_ITEMS});
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        Session s = Session.getSession(event.getPlayer());
        long[] count = (long[]) s.getMetadata("ignore-window-packet");
        if (count != null) {
            // The window is 50 milliseconds from the denied click. A packet after that only clears
            // the stale entry and is sent normally.
            if (System.currentTimeMillis() - count[1] > 50) {
                s.removeMetadata("ignore-window-packet");
            } else {
                event.setCancelled(true);
                // count[0] is how many packets are still to drop. Starting at 2, the first packet
                // leaves 1, and the second reaches 0 and removes the entry.
                if ((--count[0]) == 0) {
                    s.removeMetadata("ignore-window-packet");
                }
            }
        }
    }


    public static class Events implements Listener {

        @EventHandler(priority = EventPriority.MONITOR)
        public void on(PlayerInteractEvent e) {

            if (e.useItemInHand() == Event.Result.DENY) {
                switch (e.getAction()) {
                    case RIGHT_CLICK_BLOCK:
                    case RIGHT_CLICK_AIR:
                        Session s = Session.getSession(e.getPlayer());
                        s.setMetadata("ignore-window-packet",
                                new long[]{2, System.currentTimeMillis()});
                        break;
                }
            }
        }
    }
}
