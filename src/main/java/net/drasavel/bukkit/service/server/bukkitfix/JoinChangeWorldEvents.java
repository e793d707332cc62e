/*
 * Holds back plugin-caused teleports that happen while a player is still joining, then replays
 * them after the join. A successful login marks the session. A plugin teleport during that window
 * is cancelled and its event stored. The join handler clears the mark and reissues the stored
 * teleport through the scheduler.
 */
package net.drasavel.bukkit.service.server.bukkitfix;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.Scheduler;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class JoinChangeWorldEvents implements Listener {

    @EventHandler(priority = EventPriority.LOW)
    private void onLOW(PlayerLoginEvent e) {
        if (e.getResult().equals(PlayerLoginEvent.Result.ALLOWED)) {
            Session.getSession(e.getPlayer()).setMetadata("join_teleport", true);
        }
    }


    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    private void onHIGHEST(PlayerTeleportEvent e) {
        final var cause = e.getCause();
        if (cause.equals(PlayerTeleportEvent.TeleportCause.PLUGIN)) {
            var s = Session.getSession(e.getPlayer());
            if (s.hasMetadata("join_teleport")) {
                // Only the latest cancelled event is kept; an earlier one in the same window is
                // overwritten.
                s.setMetadata("join_teleport_event", e);
                e.setCancelled(true);
            }
        }
    }


    @EventHandler(priority = EventPriority.MONITOR)
    private void onMONITOR(PlayerJoinEvent e) {
        var s = Session.getSession(e.getPlayer());
        s.removeMetadata("join_teleport");
        var ev = (PlayerTeleportEvent) s.removeMetadata("join_teleport_event");
        if (ev != null) {
            // The replay goes through the scheduler instead of running inside the join handler.
            // isActive skips it if the session is no longer active by then.
            Scheduler.run(() -> {
                if (s.isActive()) {
                    var p = s.getPlayer();
                    p.teleport(ev.getTo(), ev.getCause());
                }
            });
        }
    }

}
