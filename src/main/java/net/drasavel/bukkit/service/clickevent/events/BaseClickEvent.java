/*
 * Abstract base for a seasonal click event: it keeps the shared config and the event's section
 * name, and loads its reward pool from configName plus .pool-content at construction. Player
 * clicks, join and quit, top refresh, per-session data, saving and shutdown are left to
 * subclasses. ClickEventService forwards Bukkit events to these hooks and calls updateTop and
 * saveData from its timer.
 */
package net.drasavel.bukkit.service.clickevent.events;

import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.Session;
import net.drasavel.core.util.collectors.RandomCollector;

import org.bukkit.Location;

public abstract class BaseClickEvent {
    private static final Logger log = Logger.getLogger(BaseClickEvent.class.getName());
    private final BukkitConfig config;
    private final String configName;
    private final RandomCollector poolRewards;

    protected BaseClickEvent(BukkitConfig config, String configName) {
        this.configName = configName;
        this.config = config;
        this.poolRewards = this.loadPool(configName + ".pool-content");
    }

    /**
     * Each entry is split on the colon into an id and an integer, so content_example:2 passes
     * content_example and 2 to addObject. An entry with no colon or a non-integer second part is
     * logged and skipped; a missing path gets the two example entries.
     */
    protected RandomCollector loadPool(String path) {
        RandomCollector pool = new RandomCollector();
        Iterator iterator = this.config.getOrSet(path, Arrays.asList("content_example:2", "content_example2:6")).iterator();

        while (iterator.hasNext()) {
            String string = (String) iterator.next();

            try {
                String[] s = string.split(":");
                pool.addObject(s[0], Integer.parseInt(s[1]));
            } catch (Exception e) {
                log.severe("Ошибка при загрузке награды! reward-contents: " + string);
            }
        }

        return pool;
    }

    /**
     * Writes and saves the location under configName plus .location-top in the shared config.
     */
    public void setTopLocation(Location location) {
        this.getConfig().setAndSave(this.configName + ".location-top", BukkitConfig.toString(location));
    }

    public String getConfigName() {
        return this.configName;
    }

    protected BukkitConfig getConfig() {
        return this.config;
    }

    /**
     * The cast holds because loadPool adds only the id strings.
     */
    public String getRandomReward() {
        return (String) this.poolRewards.getRandomObject();
    }

    public abstract void PlayerClickToPlayer(Session clicker, Session clicked);

    public abstract void onPlayerQuit(Session session);

    public abstract void onPlayerJoin(Session session);

    public abstract void updateTop();

    public abstract BaseClickSession getData(Session session);

    public abstract void saveData();

    public abstract void onDisable();
}
