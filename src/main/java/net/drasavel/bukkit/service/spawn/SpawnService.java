/*
 * Holds the spawn location, stored in config under "spawn" and read back at startup and on each
 * config reload. getSpawn hands out a randomly offset copy, and setSpawn updates memory and config
 * together. A player whose first join falls within the last second is sent through the spawn
 * command 100 ms after joining.
 */
package net.drasavel.bukkit.service.spawn;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.RegexProfile;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.springframework.stereotype.Service;

@RegexProfile({ "survival.*", "atlas.*", "skyblock.*", "creative.*", "2b2t.*" })
@Service
public class SpawnService extends BukkitConfigurableService implements Listener {
    private static final Logger log = Logger.getLogger(SpawnService.class.getName());
    private Location spawn;

    @PostConstruct
    public void onEnable() {
        // The default is 0, 100, 0 in the first loaded world, and setIfNotExist leaves any stored
        // value untouched.
        getConfig().setIfNotExist("spawn", new Location((World) Bukkit.getWorlds().get(0), 0.0, 100.0, 0.0));
        this.spawn = getConfig().getLocation("spawn");
        // A stored location without a world stops startup with a NullPointerException after the
        // log line.
        if (this.spawn.getWorld() == null) {
            log.info("Мир спавна не найден.");
            throw new NullPointerException();
        }
    }

    @Override
    public void afterConfigReload() {
        // A reload repeats the same read and world check, so a bad value fails there too.
        onEnable();
    }

    public Location getSpawn() {
        return LocationUtils.addRandomOffset(5, this.spawn);
    }

    public void setSpawn(Location spawn) {
        this.spawn = spawn;
        getConfig().set("spawn", spawn);
        // Saved immediately, so the new spawn survives a restart.
        getConfig().save();
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMONITOR(PlayerJoinEvent event) {
        Session session = Session.getSession(event.getPlayer());
        // A getFirstPlayed less than 1000 ms ago marks a first-ever join; the 100 ms delay and
        // performCommand route it through the spawn command rather than teleporting directly.
        if (System.currentTimeMillis() - session.getPlayer().getFirstPlayed() < 1000) {
            Scheduler.later(() -> {
                event.getPlayer().performCommand("spawn");
            }, 100l, TimeUnit.MILLISECONDS);
        }
    }
}
