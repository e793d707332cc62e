/*
 * Keeps a freeze across reconnects and sets speeds at join. At quit, a session carrying the
 * "freeze-perm" flag has its id added to a concurrent set. At join, removing that id from the set
 * puts the flag back on the new session. A flagged player then gets zero speeds, while an
 * unflagged player without the speed permission gets walk 0.2 and fly 0.1.
 */
package net.drasavel.bukkit.service.player.freeze;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.springframework.stereotype.Service;

@Service
public class FreezeService extends BukkitConfigurableService implements Listener {
    /**
     * Ids of players who left while frozen; their next session gets the flag back at join.
     */
    private final Set<Integer> frozen = ConcurrentHashMap.newKeySet();

    @Override
    public void afterConfigReload() {
    }
    /**
     * HIGHEST priority runs this after join handlers of lower priority, so the speeds set here
     * replace theirs.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PlayerJoinEvent e) {
        Session session = Session.getSession(e.getPlayer());
        // remove both tests for the id and clears it, so the saved freeze is used once; from then
        // on the session flag carries it.
        if (frozen.remove(session.getId())) {
            session.setMetadata("freeze-perm", true);
        }
        if (session.hasMetadata("freeze-perm")) {
            e.getPlayer().setWalkSpeed(0F);
            e.getPlayer().setFlySpeed(0F);
        } else {
            // Players holding the speed permission keep whatever speeds they already have.
            if (!session.hasPermission("drasavel.libs.command.speed"))
            {
                e.getPlayer().setWalkSpeed(0.2F);
            }
            if (!session.hasPermission("drasavel.libs.command.speed"))
            {
                e.getPlayer().setFlySpeed(.1f);
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Session session = Session.getSession(e.getPlayer());
        if (session.hasMetadata("freeze-perm")) {
            frozen.add(session.getId());
        }
    }
}
