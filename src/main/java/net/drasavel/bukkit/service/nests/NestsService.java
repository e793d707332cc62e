/*
 * Loads nests from the "nests" config section into one shared list. It drives them through a
 * per-tick NestTimer and Bukkit event handlers. onEnable runs at Spring startup and again after
 * each config reload, preceded by onDisable. It rebuilds the list, starts the timer on that same
 * list and registers the listener. When the service is disabled it unregisters the listener and
 * stops there. Create and remove calls from NestCommand write and save the config and update the
 * list the timer reads. The event handlers pass player hits on nest entities to the nest that owns
 * them and keep those entities from burning.
 */
package net.drasavel.bukkit.service.nests;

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
import net.drasavel.bukkit.api.ContentService;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.midiplayer.MidiPlayerService;
import net.drasavel.bukkit.service.nests.nests.HalloweenNest;
import net.drasavel.bukkit.service.nests.nests.Nest;
import net.drasavel.bukkit.service.nests.nests.WinterNest;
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

@AutoRegister(false)
@Service
public class NestsService extends BukkitConfigurableService implements Listener {

    private static final Logger log = Logger.getLogger(NestsService.class.getName());

    /**
     * Set in onEnable and read by NestCommand. It is null until the first onEnable.
     */
    private static NestsService instance;

    @Autowired
    private MidiPlayerService midiPlayerService;

    @Autowired
    private ContentService contentService;

    /**
     * Mirrors the "enabled" config flag, which defaults to false.
     */
    private boolean enabled;

    private NestTimer timer;

    private List<Nest> nests = new ArrayList<>();

    private final List<String> nestTypes = new ArrayList<>();

    @Override
    public void afterConfigReload(){
        // onDisable runs first, to despawn the entities and empty the list, so reloaded nests do
        // not pile on top of the old ones.
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        instance = this;
        enabled = getConfig().getOrSet("enabled", false);
        BukkitUtils.registerCommand(new NestCommand());
        // The old timer is cancelled before the enabled check, so reloading into a disabled state
        // also stops spawning. Any exception from cancel is ignored.
        if(timer != null){
            try { timer.cancel();} catch (Exception e) {}
        }

        if(!enabled) {
            BukkitUtils.unregisterListener(this);
            return;
        }

        // The valid types are refreshed only on an enabled start. They must match the cases in
        // detectNest.
        nestTypes.clear();
        nestTypes.add("halloween");
        nestTypes.add("winter");

        try {
            Set<String> keys = getConfig().getKeys("nests");
            for(String key: keys) {
                String type = getConfig().getString("nests." + key + ".type");

                Location loc = getConfig().getLocation("nests." + key + ".location");
                // A nest without a type or a location is logged and skipped, and the other keys
                // still load.
                if(type == null || loc == null) {
                    log.severe("Ошибка при загрузке гнезда!\nГнездо: "+key);
                    continue;
                }

                RandomCollector rewards = new RandomCollector();
                for(String rew : getConfig().getStringList("nests." + key + ".reward-contents")){
                    try {
                        // Each entry has the form "name:number". For example, "content_example1:5"
                        // adds content_example1 with 5. A malformed entry is logged and skipped on
                        // its own.
                        String[] s = rew.split(":");
                        rewards.addObject(s[0],Integer.parseInt(s[1]));
                    } catch (Exception e){
                        log.severe("Ошибка при загрузке награды для гнезда!\nГнездо: "+key+" reward-contents: "+rew);
                    }
                }

                // Turns off entity drops for the whole world that holds each nest, not only for
                // the nest area.
                loc.getWorld().setGameRuleValue("doEntityDrops","false");

                // A nest with an unknown type gives null and is dropped without a log line.
                Nest nest = detectNest(type, loc, key, rewards);
                if(nest != null)
                    nests.add(nest);
            }
        } catch (NullPointerException e){
            nests = new ArrayList<>();
        }

        // Built after the list may have been replaced, so the timer shares the final list that
        // create and remove later change.
        timer = new NestTimer(nests);
        // Starts with no delay and repeats every tick, which matches NestTimer's counter of one
        // step per tick.
        timer.runTaskTimer(LibsPlugin.getInstance(), 0, 1);

        BukkitUtils.registerEvents(this);
        BukkitUtils.registerCommand(new NestCommand());
    }

    /**
     * Only exact, case-sensitive "halloween" or "winter" produce a nest. Any other type gives
     * null.
     */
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
        // Entities are despawned only while the service is enabled, but the list is always
        // cleared.
        if(enabled)
            nests.forEach(Nest::removeEntities);
        nests.clear();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event){
        nests.forEach(nest -> nest.addPlayerToTrackListeners(event.getPlayer()));
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        nests.forEach(nest-> nest.removePlayerFromTrackListeners(event.getPlayer()));

        // When the quitting player is the last one online, every nest entity is removed.
        if(Bukkit.getOnlinePlayers().size() <= 1){
            nests.forEach(Nest::removeEntities);
        }
    }

    /**
     * Nothing is written to the config unless the type makes a nest.
     */
    public void createNest(Location location, String type){
        // The new nest uses the first unused number from the current nest count upwards as its
        // config key and rewards the same example entries written below.
        String key = nextNestKey();
        RandomCollector rewards = new RandomCollector();
        rewards.addObject("content_example1", 5);
        rewards.addObject("content_example2", 2);
        Nest nest = detectNest(type, location, key, rewards);
        if(nest != null){
            getConfig().set("nests."+key+".location", location);
            getConfig().set("nests."+key+".type", type);
            getConfig().set("nests."+key+".reward-contents", Arrays.asList("content_example1:5", "content_example2:2"));

            getConfig().save();

            nests.add(nest);
        }
    }

    private String nextNestKey() {
        // Starting at the list size, it tries each number upward until one is not used as a key.
        // With keys "0" and "2", it tries "2" and then returns "3".
        int i = nests.size();
        while (true) {
            String key = String.valueOf(i);
            if (nests.stream().noneMatch(n -> key.equals(n.getKey())))
                return key;
            i++;
        }
    }

    public void removeNest(Nest nest){
        // Setting the path to null deletes the whole nest entry. The config is saved before the
        // entities and the list are updated.
        getConfig().set("nests."+nest.getKey(), null);
        getConfig().save();
        nest.removeEntities();
        nests.remove(nest);
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        Entity damager = event.getDamager();
        Entity entity = event.getEntity();

        // Handles direct player hits and arrows shot by players. Other damagers are ignored. A
        // handled hit is cancelled, so the entity takes no damage.
        if (damager.getType().equals(EntityType.PLAYER)) {
            if(handleClick((Player) damager, entity))
                event.setCancelled(true);
        } else if (damager.getType().equals(EntityType.ARROW)) {
            Entity shooter = EntityUtils.getDamager(damager);
            if (shooter != null && shooter.getType().equals(EntityType.PLAYER)) {
                if(handleClick((Player) shooter, entity))
                    event.setCancelled(true);
            }
        }
    }

    private boolean handleClick(Player player, Entity entity) {
        Session session = Session.getSession(player);
        // Players with "mobarena" session metadata are skipped, so their hits deal normal damage.
        if (!session.hasMetadata("mobarena")) {
            Nest nest = nests.stream().filter(it -> it.isEntityFromNest(entity)).findFirst().orElse(null);
            if (nest != null) {
                // The entity is detached from its nest before the interaction runs. Only the first
                // nest that claims the entity is used.
                nest.removeEntity(entity);
                nest.interactWithEntity(entity, player);
                return true;
            }
        }
        return false;
    }

    @EventHandler
    public void onEntityCombust(EntityCombustEvent event) {
        // Stops any nest entity from catching fire.
        boolean isNest = nests.stream().anyMatch(nest -> nest.isEntityFromNest(event.getEntity()));

        if(isNest)
           event.setCancelled(true);
    }

    @EventHandler
    public void onEntityRemoveFromWorld(EntityRemoveFromWorldEvent event) {
        // Acts only on entities that leave the world while not dead. Only one matching nest drops
        // the entity.
        if(!event.getEntity().isDead() &&
                nests.stream().anyMatch(nest -> nest.isEntityFromNest(event.getEntity()))) {
            nests.stream().filter(nest -> nest.isEntityFromNest(event.getEntity())).findAny()
                    .ifPresent(nest -> nest.removeEntity(event.getEntity()));
        }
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

    /**
     * Returns null before the first onEnable.
     */
    public static NestsService getInstance(){
        return instance;
    }
}
