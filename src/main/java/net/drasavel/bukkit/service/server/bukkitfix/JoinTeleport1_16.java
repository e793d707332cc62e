/*
 * On servers whose profile matches v1_16, fires a PlayerTeleportEvent from and to the player's
 * current location when the player joins, so teleport listeners also run for joining players. The
 * component is created only when a BukkitFixService bean exists.
 */
package net.drasavel.bukkit.service.server.bukkitfix;

import net.drasavel.core.api.RegexProfile;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(BukkitFixService.class)
@RegexProfile("v1_16.*")
@Component
public class JoinTeleport1_16 implements Listener {

    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        Location playerLocation = player.getLocation();
        new PlayerTeleportEvent(player, playerLocation, playerLocation).callEvent();
    }
}
