/*
 * Loads nests from the "nests" config section and keeps them in a list shared with a NestTimer
 * that drives their spawns every tick. NestCommand uses it to add or remove nests, and each change
 * is saved to config. Event handlers route player and arrow hits on nest entities to their nest,
 * stop those entities burning, and drop them from nest tracking when they leave the world alive.
 * afterConfigReload runs onDisable then onEnable, rebuilding the lists and the timer.
 */
package net.drasavel.bukkit.service.events.nests;

import com.destroystokyo.paper.event.entity.EntityRemoveFromWorldEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.events.nests.nests.HalloweenNest;
import net.drasavel.bukkit.service.events.nests.nests.Nest;
import net.drasavel.bukkit.service.events.nests.nests.WinterNest;
import net.drasavel.bukkit.service.utils.midiplayer.MidiPlayerService;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.EntityUtils;
import net.drasavel.core.api.AutoRegister;
import net.drasavel.core.util.collectors.RandomCollector;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AutoRegister(false)
public class NestsService extends BukkitConfigurableService implements Listener {
    private static final Logger log = Logger.getLogger(NestsService.class.getName());
    /**
     * Set on each onEnable; getInstance returns null before the first.
     */
    private static NestsService instance;
    @Autowired
    private MidiPlayerService midiPlayerService;
    @Autowired
    private ContentService contentService;
    private boolean enabled;
    private NestTimer timer;
    private List<Nest> nests;
    /**
     * Filled only while enabled and cleared by onDisable, so every reload re-adds the types
     * without duplicates.
     */
    private final List<String> nestTypes;

    public NestsService() {
        this.nests = new ArrayList<>();
        this.nestTypes = new ArrayList<>();
    }


    @Override
    public void afterConfigReload() {
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        NestsService.instance = this;
        this.enabled = this.getConfig().getOrSet("enabled", false);
        BukkitUtils.registerCommand(new NestCommand());
        // The previous timer is stopped here rather than in onDisable. Any exception from cancel,
        // such as for a task never scheduled, is ignored.
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception ignored) {
            }
        }
        if (enabled) {
            nestTypes.add("halloween");
            nestTypes.add("winter");
            try {
                Set<String> keys = this.getConfig().getKeys("nests");
                for (String key : keys) {
                    String type = this.getConfig().getString("nests." + key + ".type");
                    Location loc = this.getConfig().getLocation("nests." + key + ".location");
                    // A nest without a type or location is logged and skipped.
                    if (type == null || loc == null) {
                        log.severe("Ошибка при загрузке гнезда!\nГнездо: " + key);
                        continue;
                    }
                    RandomCollector rewards = new RandomCollector();
                    for (String rew : this.getConfig().getStringList("nests." + key + ".reward-contents")) {
                        try {
                            // Each reward entry has the form "id:weight", e.g.
                            // "content_example1:5" adds id content_example1 with weight 5. A
                            // malformed entry is logged and skipped, and the nest still loads.
                            String[] s = rew.split(":");
                            rewards.addObject(s[0], Integer.parseInt(s[1]));
                        } catch (Exception e) {
                            log.severe("Ошибка при загрузке награды для гнезда!\nГнездо: " + key + " reward-contents: " + rew);
                        }
                    }


                    // Turns off entity drops in each nest's world.
                    loc.getWorld().setGameRuleValue("doEntityDrops", "false");

                    // An unknown type yields null, and that nest is silently left out.
                    Nest nest = detectNest(type, loc, key, rewards);
                    if (nest != null)
                        nests.add(nest);
                }
            } catch (NullPointerException ignored) {
                // A NullPointerException anywhere in loading discards every nest loaded so far.
                this.nests = new ArrayList<>();
            }
            timer = new NestTimer(nests);
            // Starts the spawn cycle immediately and repeats every tick.
            timer.runTaskTimer(LibsPlugin.getInstance(), 0L, 1L);
            BukkitUtils.registerEvents(this);
            BukkitUtils.registerCommand(new NestCommand());
        } else {
            // While disabled no listener stays registered, so none of the handlers below run.
            BukkitUtils.unregisterListener(this);
        }
    }

    private Nest detectNest(String type, Location loc, String key, RandomCollector rewards) {
        Nest nest = null;
        switch (type) {
            case "halloween":
                nest = new HalloweenNest(loc, key, rewards);
                break;
            case "winter":
                nest = new WinterNest(loc, key, rewards);
                break;
        }
        return nest;
    }


    public List<String> getNestTypes() {
        return nestTypes;
    }

    public List<Nest> getNests() {
        return nests;
    }

    @PreDestroy
    public void onDisable() {
        // Entities are removed only when enabled, but both lists are cleared every time.
        if(enabled)
            nests.forEach(Nest::removeEntities);
        this.nests.clear();
        this.nestTypes.clear();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        nests.forEach(nest -> nest.addPlayerToTrackListeners(event.getPlayer()));
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        nests.forEach(nest -> nest.removePlayerFromTrackListeners(event.getPlayer()));
        // Nest entities are removed once no players are online; the leaving player still counts
        // as online during its quit event.
        if (Bukkit.getOnlinePlayers().size() <= 1) {
            nests.forEach(Nest::removeEntities);
        }
    }

    public void createNest(Location location, String type) {
        // The key starts at the current nest count and skips keys already in use; with 3 nests the
        // new one is saved under "nests.3" if free. It
        // rewards the same sample entries it saves.
        int index = nests.size();
        while (hasNestKey(String.valueOf(index)))
            index++;
        String key = String.valueOf(index);
        RandomCollector rewards = new RandomCollector();
        rewards.addObject("content_example1", 5);
        rewards.addObject("content_example2", 2);
        Nest nest = detectNest(type, location, key, rewards);
        // Nothing is saved or added when the type is unknown.
        if (nest != null) {
            this.getConfig().set("nests." + key + ".location", location);
            this.getConfig().set("nests." + key + ".type", type);
            this.getConfig().set("nests." + key + ".reward-contents", Arrays.asList("content_example1:5", "content_example2:2"));
            this.getConfig().save();
            nests.add(nest);
        }
    }

    private boolean hasNestKey(String key) {
        for (Nest nest : nests)
            if (key.equals(String.valueOf(nest.getKey())))
                return true;
        return false;
    }

    public void removeNest(Nest nest) {
        // Setting the section to null deletes the nest from config before its entities go.
        this.getConfig().setAndSave("nests." + nest.getKey(), null);
        nest.removeEntities();
        nests.remove(nest);
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();
        Entity entity = event.getEntity();
        // Direct hits count only from players and arrows shot by players; a handled hit is
        // cancelled so the entity takes no damage.
        if (damager.getType().equals(EntityType.PLAYER)) {
            if(handleClick((Player) damager, entity))
                event.setCancelled(true);
        } else if (damager.getType().equals(EntityType.ARROW)) {
            Entity shooter = EntityUtils.getDamager(damager);
            if (shooter != null && shooter.getType().equals(EntityType.PLAYER))
                if(handleClick((Player) shooter, entity))
                    event.setCancelled(true);
        }
    }

    private boolean handleClick(Player player, Entity entity) {
        Session session = Session.getSession(player);
        // Sessions with "mobarena" metadata never interact with nests.
        if (!session.hasMetadata("mobarena")) {
            // The first nest that claims the entity handles it, and the entity is detached before
            // interactWithEntity runs.
            Nest nest = nests.stream().filter(it -> it.isEntityFromNest(entity)).findFirst().orElse(null);
            if (nest != null) {
                nest.removeEntity(entity);
                nest.interactWithEntity(entity, player);
                return true;
            }
        }
        return false;
    }

    @EventHandler
    public void onEntityCombust(EntityCombustEvent event) {
        // Nest entities are kept from catching fire.
        boolean isNest = nests.stream().anyMatch(nest -> nest.isEntityFromNest(event.getEntity()));
        if (isNest) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onEntityRemoveFromWorld(EntityRemoveFromWorldEvent event) {
        // Entities removed from the world while still alive are dropped from their nest's
        // tracking; dead ones are left alone.
        if (!event.getEntity().isDead() && nests.stream().anyMatch(nest -> nest.isEntityFromNest(event.getEntity())))
            nests.stream().filter(nest -> nest.isEntityFromNest(event.getEntity())).findAny().ifPresent(nest -> nest.removeEntity(event.getEntity()));
    }

    public MidiPlayerService getMidiPlayerService() {
        return midiPlayerService;
    }

    public ContentService getContentService() {
        return contentService;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public NestTimer getTimer() {
        return timer;
    }

    public static NestsService getInstance() {
        return instance;
    }
}
