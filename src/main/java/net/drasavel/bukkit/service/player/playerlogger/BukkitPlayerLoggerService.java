/*
 * Turns Bukkit player events into text entries for the core PlayerLoggerService, keyed by the
 * player's Session id. Join and quit entries carry ServerUtils.CURRENT_SERVER_NAME, and command
 * entries carry the full typed message. A death gives one entry for the victim and, when a player
 * did the killing, a second entry under the killer's id.
 */
package net.drasavel.bukkit.service.player.playerlogger;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.PlayerLoggerService;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.springframework.stereotype.Service;

@Service
public class BukkitPlayerLoggerService implements Listener {
    private final PlayerLoggerService loggerService;

    public BukkitPlayerLoggerService(PlayerLoggerService loggerService) {
        this.loggerService = loggerService;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerJoinEvent(PlayerJoinEvent event) {
        loggerService.log(Session.getSession(event.getPlayer()).getId(), "joined server "+ ServerUtils.CURRENT_SERVER_NAME);
    }
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerQuitEvent(PlayerQuitEvent event) {
        loggerService.log(Session.getSession(event.getPlayer()).getId(), "quit from server "+ ServerUtils.CURRENT_SERVER_NAME);
    }
    /**
     * MONITOR priority with ignoreCancelled means this runs after the other handlers, and any
     * command they cancelled is never logged.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerCommandPreprocessEvent(PlayerCommandPreprocessEvent event) {
        loggerService.log(Session.getSession(event.getPlayer()).getId(), "proceed command: "+event.getMessage());
    }
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDeathEvent(PlayerDeathEvent event) {
        // getKiller is null when no player caused the death. The victim's entry then names the
        // killer as "-", and no kill entry is written.
        Player player = event.getEntity().getKiller();

        loggerService.log(Session.getSession(event.getEntity()).getId(), "died, killer: "+(player == null ? "-": player.getName()));

        if(player != null) {
            loggerService.log(Session.getSession(player).getId(), "killed "+event.getEntity().getName());
        }
    }
}
