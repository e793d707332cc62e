/*
 * On join, reapplies zero speeds to a session flagged "freeze-perm" by FreezeCommand. Otherwise it
 * resets a player without the speed permission to the default speeds.
 */
package net.drasavel.bukkit.service.freeze;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.Session;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.springframework.stereotype.Service;

@Service
public class FreezeService extends BukkitConfigurableService implements Listener {
    @Override
    public void afterConfigReload() { }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PlayerJoinEvent event) {
        Session session = Session.getSession(event.getPlayer());

        if (session.hasMetadata("freeze-perm")) {
            event.getPlayer().setWalkSpeed(0f);
            event.getPlayer().setFlySpeed(0f);
        } else {
            // Holders of the speed permission keep whatever speeds they had. Others are reset to
            // 0.2 walk and 0.1 fly, which also undoes a zero speed left from an earlier freeze.
            if (!session.hasPermission("drasavel.libs.command.speed")) {
                event.getPlayer().setWalkSpeed(0.2f);
            }
            if (!session.hasPermission("drasavel.libs.command.speed")) {
                event.getPlayer().setFlySpeed(0.1f);
            }
        }
    }
}
