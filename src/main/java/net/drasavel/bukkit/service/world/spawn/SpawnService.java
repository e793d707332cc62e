/*
 * Holds the spawn location, loaded from config on startup and on each config reload and saved
 * again when setSpawn changes it. It hands out randomly offset copies through getSpawn. As a
 * listener, it runs the spawn command for players joining for the first time.
 */
package net.drasavel.bukkit.service.world.spawn;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.RegexProfile;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.springframework.stereotype.Service;

@RegexProfile({
        "survival.*",
        "atlas.*",
        "skyblock.*",
        "creative.*",
        "2b2t.*"
})
@Service
public class SpawnService extends BukkitConfigurableService implements Listener {

    @SuppressWarnings("FieldCanBeLocal")
    private static final Logger log = Logger.getLogger(SpawnService.class.getName());
    private Location spawn;

    @PostConstruct
    public void onEnable() {

        // On first start the default is block 0, 100, 0 in the first world Bukkit lists, and an
        // existing value is left alone.
        getConfig().setIfNotExist("spawn",
                new Location(Bukkit.getWorlds().get(0),
                        0,
                        100,
                        0)
        );

        spawn = getConfig().getLocation("spawn");

        // Startup fails with an exception when the stored location's world cannot be resolved.
        if(spawn.getWorld() == null){
            log.info("Мир спавна не найден.");
            throw new NullPointerException();
        }

    }

    @Override
    public void afterConfigReload() {
        // A reload repeats the full load, including the default write and the world check.
        onEnable();
    }

    public Location getSpawn() {
        // The stored spawn is passed to LocationUtils.addRandomOffset with 5, and the result is
        // returned instead of the field itself.
        return LocationUtils.addRandomOffset(5,spawn);
    }

    public void setSpawn(Location spawn) {
        this.spawn = spawn;
        // The config is written and saved at once, so the value survives a restart or reload.
        getConfig().set("spawn",spawn);
        getConfig().save();
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMONITOR(PlayerJoinEvent event) {

        Session session = Session.getSession(event.getPlayer());

        // A player who joined for the first time is sent to spawn
        if (System.currentTimeMillis() - session.getPlayer().getFirstPlayed() < 1000) {
            // The player runs the spawn command, scheduled 100 ms later, rather than being
            // teleported directly.
            Scheduler.later(() ->
                    event.getPlayer().performCommand("spawn"), 100, TimeUnit.MILLISECONDS);
        }
    }

}
