/*
 * Keeps an in-memory list of regions loaded from the "regions" config and answers point and box
 * queries against it. It also registers five listener objects, each given this service. onEnable
 * rebuilds everything in order: it sets static access, registers the listeners, reads the
 * permission-based region count limits and loads regions from config. On servers whose name
 * contains "survival" it then prunes regions whose members have all been away for 60 days.
 * registerRegion writes a configurable region's type, points and priority back to the config file
 * and saves it. changeShowBorder toggles a per-session particle border around a region.
 */
package net.drasavel.bukkit.service.world.region;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.api.region.FlagType;
import net.drasavel.bukkit.api.region.Region;
import net.drasavel.bukkit.api.region.RegionService;
import net.drasavel.bukkit.service.gamesystems.effect.EffectService;
import net.drasavel.bukkit.service.gamesystems.effect.effects.EffectSession;
import net.drasavel.bukkit.service.gamesystems.effect.scenarios.Scenario;
import net.drasavel.bukkit.service.gamesystems.effect.scenarios.ScenarioBorder;
import net.drasavel.bukkit.service.player.cliententity.DefaultClientEntityService;
import net.drasavel.bukkit.service.player.permission.PermissionMap;
import net.drasavel.bukkit.service.world.region.listeners.BasicRegionListeners;
import net.drasavel.bukkit.service.world.region.listeners.ListenersRegionDamage;
import net.drasavel.bukkit.service.world.region.listeners.ListenersRegionEntity;
import net.drasavel.bukkit.service.world.region.listeners.ListenersRegionPlayer;
import net.drasavel.bukkit.service.world.region.listeners.ListenersRegionWorld;
import net.drasavel.bukkit.service.world.region.util.RegionUtils;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.api.Config;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.PlayerService;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.event.Listener;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DefaultRegionService extends BukkitConfigurableService implements RegionService, Listener {

    private static final Logger log = Logger.getLogger(DefaultRegionService.class.getName());

    @Autowired
    private PlayerService playerService;

    /**
     * Set in onEnable, so getInstance returns null before the first enable.
     */
    private static DefaultRegionService instance;

    /**
     * Single add, remove and clear calls lock this list, but the stream queries below iterate it
     * without taking that lock.
     */
    private final List<Region> regions = Collections.synchronizedList(new LinkedList<>());

    private BasicRegionListeners basicListeners;

    private ListenersRegionWorld listenersWorld;

    private ListenersRegionEntity listenersEntity;

    private ListenersRegionDamage listenersDamage;

    private ListenersRegionPlayer listenersPlayer;

    /**
     * Maps a permission to the maximum region count, filled from "region-count-limit"; getLimit
     * passes 0 as the fallback for a session.
     */
    private final PermissionMap<Integer> limit = new PermissionMap<>();

    @Override
    public void afterConfigReload() {
        // Disable must run first: it clears the regions and unregisters the old listeners, so the
        // following enable does not register every listener twice.
        onDisable();
        onEnable();
    }

    @PreDestroy
    private void onDisable() {
        this.regions.clear();
        // unregister listeners
        BukkitUtils.unregisterListener(this.basicListeners);
        BukkitUtils.unregisterListener(this.listenersWorld);
        BukkitUtils.unregisterListener(this.listenersEntity);
        BukkitUtils.unregisterListener(this.listenersPlayer);
        BukkitUtils.unregisterListener(this.listenersDamage);
    }

    @Override
    public String getConfigName() {
        return "regions";
    }

    @PostConstruct
    public void onEnable() {
        // Static access and RegionUtils are wired before the listeners are built, so anything they
        // call through RegionUtils finds this service.
        instance = this;
        RegionUtils.setRegionService(this);
        RegionUtils.setPlayerService(playerService);
        // The assignment inside the call keeps each listener reference so onDisable can unregister
        // that exact object later.
        BukkitUtils.registerEvents(this.basicListeners = new BasicRegionListeners(this));
        BukkitUtils.registerEvents(this.listenersWorld = new ListenersRegionWorld(this));
        BukkitUtils.registerEvents(this.listenersEntity = new ListenersRegionEntity(this));
        BukkitUtils.registerEvents(this.listenersPlayer = new ListenersRegionPlayer(this));
        BukkitUtils.registerEvents(this.listenersDamage = new ListenersRegionDamage(this));
        BukkitConfig config = getConfig();
        // Drops any registered ConfigurableRegion backed by this same config file before reloading
        // from it, so a repeated enable keeps no stale copies. The matches are collected into a
        // new list first, so unregisterRegion does not change the list while it is being streamed.
        this.regions.stream().filter(region -> {
            if (region instanceof ConfigurableRegion) {
                ConfigurableRegion configurableRegion =((ConfigurableRegion) region);
                Config regionConfig = configurableRegion.getConfig();
                return regionConfig != null && Objects.equals(regionConfig.getFile(), config.getFile());
            }
            return false;
        }).collect(Collectors.toList()).forEach(this::unregisterRegion);
        this.limit.clear();
        // Each entry has the form "permission:count", for example
        // "drasavel.survival.region.limit.pro:2". An entry without a colon or with a non-numeric
        // count is logged and skipped. Text after a second colon is ignored.
        for (String key : config.getOrSet("region-count-limit", Arrays.asList(
                "drasavel.survival.region.limit.pro:2",
                "drasavel.survival.region.limit.guru:3",
                "drasavel.survival.region.limit.master:4",
                "drasavel.survival.region.limit.legend:5",
                "drasavel.survival.region.limit.legend_plus:6",
                "drasavel.survival.region.limit.admin:999"
        ))) {
            try {
                String[] data = key.split(":");
                this.limit.put(data[0], Integer.parseInt(data[1]));
            } catch (Exception e) {
                log.severe("Ошибка загрузки лимита REGION '" + key + "'");
                e.printStackTrace();
            }
        }
        // One bad region entry is logged and skipped without stopping the rest. Each successful
        // load goes through registerRegion, which writes the entry back and saves the file once
        // per region.
        for (String name : config.getKeys("regions")) {
            try {
                ConfigurableRegion region = new ConfigurableRegion(config, name);
                registerRegion(region);
            } catch (Exception e) {
                log.severe("Ошибка при загрузке регоина '" + name + "'.");
                e.printStackTrace();
            }
        }
        // This if has no braces, so it guards only the removeIf statement that follows.
        if (ServerUtils.CURRENT_SERVER_NAME.contains("survival"))
        this.regions.removeIf(region -> {
            // Удаляем регионы без участников или без участников, заходивших за последние 60 дней
            boolean delete = false;
            // A region with no members at all is deleted without any player lookup.
            if (region.getMembers().size() < 1) {
                delete = true;
            } else {
                Set<Integer> members = region.getMembers();
                boolean save = false;
                for (Integer id : members) {
                    PlayerData playerData = playerService.getPlayer(id);
                    // 5184000000 ms is 60 × 86,400,000 ms, which is 60 days. A member keeps the
                    // region only if playerService finds them and their last online time is newer
                    // than that. An unknown id gives null and does not save the region.
                    if (playerData != null && System.currentTimeMillis() - playerData.getLastOnline() < 5184000000L) save = true;
                }
                delete = !save;
            }
            // remove() is called on the region itself before removeIf drops it from the list.
            if (delete) {
                ((ConfigurableRegion) region).remove();
            }
            return delete;
        });
    }

    @Override
    public Region getPriorityRegionFlag(Location location, FlagType flagType) {
        // Among regions that define the flag and contain the location, the highest priority wins.
        // With equal priorities, Stream.max keeps the one earlier in the list. Returns null when
        // nothing matches.
        return regions.stream().filter(rg -> rg.getFlags().containsKey(flagType)).filter(rg -> rg.isContains(location)).max(Comparator.comparingInt(Region::getPriority)).orElse(null);
    }

    @Override
    public void registerRegion(Region region) {
        // Removing first means registering a region equal to one already present replaces it
        // instead of adding a duplicate. Only type, points and priority are written under
        // "regions.<name>", and the whole file is saved.
        unregisterRegion(region);
        this.regions.add(region);
        if (region instanceof ConfigurableRegion) {
            ConfigurableRegion configurableRegion = (ConfigurableRegion) region;
            getConfig().set("regions." + configurableRegion.getName() + ".type", configurableRegion.getType().name());
            getConfig().set("regions." + configurableRegion.getName() + ".points", configurableRegion.getPoints());
            getConfig().set("regions." + configurableRegion.getName() + ".priority", configurableRegion.getPriority());
            getConfig().save();
        }
    }

    @Override
    public void unregisterRegion(Region region) {
        // List.remove(Object) drops only the first equal element, which is enough because
        // registerRegion keeps at most one.
        this.regions.remove(region);
    }

    private void saveRegions() {
        getConfig().save();
    }

    @Override
    public List<Region> getRegions(Location location) {
        // Returns a new LinkedList in registration order, with every region containing the
        // location.
        return regions.stream().filter(rg -> rg.isContains(location)).collect(Collectors.toCollection(LinkedList::new));
    }

    @Override
    public void getRegions(Location location, Consumer<List<Region>> regions) {
        // Filters a snapshot copy, and the consumer is called once, synchronously, on the calling
        // thread.
        CopyOnWriteArrayList<Region> copyOnWriteArrayList = new CopyOnWriteArrayList<>(this.regions);
        regions.accept(copyOnWriteArrayList.stream().filter(rg -> rg.isContains(location)).collect(Collectors.toCollection(LinkedList::new)));
    }

    @Override
    public boolean hasCollision(Location location) {
        return this.regions.stream().anyMatch(rg -> rg.isContains(location));
    }

    public boolean hasCollision(Location location, Region region) {
        // Skips the given region, so a region can be tested against all the others.
        return this.regions.stream().anyMatch(rg -> rg.isContains(location) && !rg.equals(region));
    }

    @Override
    public List<Region> getRegions(Location loc, int offset) {
        // Delegates to the region type's containment test with the region's points and the offset,
        // not to the region's own isContains.
        return this.regions.stream().filter(rg -> rg.getType().isContains(rg.getPoints(), loc, offset)).collect(Collectors.toCollection(LinkedList::new));
    }

    @Override
    @Nullable
    public ConfigurableRegion getRegion(String name) {
        // Only ConfigurableRegion entries are considered. Names are matched exactly and
        // case-sensitively, and the first match in list order is returned.
        return this.regions.stream()
                .filter(region -> region instanceof ConfigurableRegion)
                .map(ConfigurableRegion.class::cast)
                .filter(region -> region.getName().equals(name))
                .findFirst()
                .orElse(null);
    }

    @Override
    public List<Region> getRegions() {
        // Returns the live synchronized list itself, so callers' changes affect the service, and
        // callers that iterate it should lock on it.
        return regions;
    }

    public List<Region> getPlayerRegions(Session session) {
        return getRegions().stream().filter(region -> region.hasMember(session.getId())).collect(Collectors.toList());
    }

    public int getLimit(Session session) {
        return limit.get(session, 0);
    }

    public boolean checkCollision(Location min, Location max) {
        // The spans are inclusive. For min (0,0,0) and max (2,1,0), the loops test 3 × 2 × 1 = 6
        // block locations. Each location is checked against every region, so the cost grows with
        // volume times region count.
        int weight = Math.abs(min.getBlockX() - max.getBlockX());
        int length = Math.abs(min.getBlockY() - max.getBlockY());
        int height = Math.abs(min.getBlockZ() - max.getBlockZ());
        int minX = Math.min(min.getBlockX(), max.getBlockX());
        int minY = Math.min(min.getBlockY(), max.getBlockY());
        int minZ = Math.min(min.getBlockZ(), max.getBlockZ());
        // Cloning min keeps its world; only the coordinates are replaced with the per-axis
        // minimums.
        Location start = min.clone().set(minX, minY, minZ);
        for (int x = 0; x <= weight; x++) {
            for (int y = 0; y <= length; y++) {
                for (int z = 0; z <= height; z++) {
                    if (hasCollision(start.clone().add(x, y, z))) return true;
                }
            }
        }
        return false;
    }

    /**
     * Same inclusive walk as the boolean version. The consumer gets true at the first hit, or
     * false after every block, and is called exactly once.
     */
    public void checkCollision(Location min, Location max, Consumer<Boolean> consumer) {
        int weight = Math.abs(min.getBlockX() - max.getBlockX());
        int length = Math.abs(min.getBlockY() - max.getBlockY());
        int height = Math.abs(min.getBlockZ() - max.getBlockZ());
        int minX = Math.min(min.getBlockX(), max.getBlockX());
        int minY = Math.min(min.getBlockY(), max.getBlockY());
        int minZ = Math.min(min.getBlockZ(), max.getBlockZ());
        Location start = min.clone().set(minX, minY, minZ);
        for (int x = 0; x <= weight; x++) {
            for (int y = 0; y <= length; y++) {
                for (int z = 0; z <= height; z++) {
                    if (hasCollision(start.clone().add(x, y, z))) {
                        consumer.accept(true);
                        return;
                    }
                }
            }
        }
        consumer.accept(false);
    }

    public int getCountPlayerRegionsWithExpanded(Session session) {
        int sumRg = 0;
        // Every region of the player is cast to ConfigurableRegion and counts 1 plus its
        // expansions. For example, regions with expanded 0 and 2 give 1 + 3 = 4.
        for (Region region : getInstance().getPlayerRegions(session)) {
            ConfigurableRegion rg = (ConfigurableRegion) region;
            sumRg += 1 + rg.getExpanded();
        }
        return sumRg;
    }

    /**
     * Build, use and entity actions are limited to members, while explosions, ignition, wither
     * damage, flight and PvP are denied. Time and weather follow the server.
     */
    public void setDefaultFlags(ConfigurableRegion region) {
        region.setFlag(FlagType.CONTAINER, "member");
        region.setFlag(FlagType.PLACE, "member");
        region.setFlag(FlagType.BREAK, "member");
        region.setFlag(FlagType.PROTECT, "member");
        region.setFlag(FlagType.USE, "member");
        region.setFlag(FlagType.ENTITY_EXPLODE, "deny");
        region.setFlag(FlagType.IGNITE, "deny");
        region.setFlag(FlagType.WITHER_DAMAGE, "deny");
        region.setFlag(FlagType.FLY, "deny");
        region.setFlag(FlagType.DAMAGE_ENTITY, "member");
        region.setFlag(FlagType.PVP, "deny");
        region.setFlag(FlagType.HUNGER, "allow");
        region.setFlag(FlagType.TIME, "server");
        region.setFlag(FlagType.WEATHER, "server");
        region.setFlag(FlagType.PLAYER_SPAWN_ENTITY, "member");
    }

    //Показать или скрыть границы региона
    public void changeShowBorder(Session session, ConfigurableRegion region) {

        // Expects the first two points to be the min and max corners. The sizes are plain
        // differences: min x 10 and max x 20 give width 10 and center x 15.
        Location min = region.getPoints().get(0);
        Location max = region.getPoints().get(1);

        double width = max.getBlockX() - min.getBlockX();
        double height = max.getBlockY() - min.getBlockY();
        double length = max.getBlockZ() - min.getBlockZ();

        Location center = min.clone().add(width / 2, height / 2, length / 2);

        // An existing effect means the border is showing, so this call hides it. Otherwise a new
        // border effect is created and shown.
        if (region.getEffect() == null) {

            Scenario scenario = new ScenarioBorder(Particle.BARRIER, 0.0, 60, width, height, length);

            region.setEffect(new EffectSession(session, scenario, false, center));

            // The expression picks the largest of the three sizes. For width 10, height 5 and
            // length 30 it gives 30, which is also cast to int for the client entity service's max
            // view distance.
            session.setMetadata("change-view-distance", width > height ? Math.max(width, length) : Math.max(height, length));

            DefaultClientEntityService.getInstance().setMaxViewDistance((int) (width > height ? Math.max(width, length) : Math.max(height, length)));

            EffectService.getInstance().registerEffectByPlayer(session, region.getEffect());

            session.sendTranslation("region.chat.settings.border_show");

        } else {
            // The effect is unregistered before the reference is cleared, since unregistering
            // needs that same object.
            EffectService.getInstance().unregisterEffectByPlayer(session, region.getEffect());
            region.setEffect(null);
            session.removeMetadata("change-view-distance");
            session.sendTranslation("region.chat.settings.border_hide");
        }
    }

    public static DefaultRegionService getInstance() {
        return instance;
    }
}
