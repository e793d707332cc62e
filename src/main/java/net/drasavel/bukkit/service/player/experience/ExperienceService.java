/*
 * Spring-managed Bukkit service for player experience. It loads the level table and the experience
 * and multiplier content rows from SQL, keeps ExperiencePlayer objects in an async-loading cache,
 * and places "level man" NPCs at locations listed in config. Callers reach a player's data only
 * through getExperience, which passes the cached or freshly loaded ExperiencePlayer to a callback.
 * Join, pre-login and quit events refresh, evict or save cache entries, and experience change
 * events reload the player's GUIs. A config reload runs disable then enable, rebuilding contents
 * and NPCs.
 */
package net.drasavel.bukkit.service.player.experience;

import com.google.common.cache.CacheBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.cliententity.ClientEntityService;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.content.defaultcontents.ContentExperience;
import net.drasavel.bukkit.service.gamesystems.content.defaultcontents.ContentMultipliers;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.gamesystems.npc.DefaultNPC;
import net.drasavel.bukkit.service.player.confirm.ConfirmService;
import net.drasavel.bukkit.service.player.experience.gui.IndividualGuiMenuLevel;
import net.drasavel.bukkit.service.player.experience.gui.IndividualGuiMenuMultiplier;
import net.drasavel.bukkit.service.player.permission.PermissionMap;
import net.drasavel.bukkit.service.player.session.AsyncSessionPreLoginEvent;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.OrderingExecutor;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.DatabaseCleanupService;
import net.drasavel.core.api.PlayerLoggerService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.Skin;
import net.drasavel.core.api.SkinService;
import net.drasavel.core.util.AsyncLoader;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExperienceService extends BukkitConfigurableService implements Listener {
    private static final Logger log;
    /**
     * Set in onEnable. LevelManNPC copies it into a static field when that class initializes, so
     * no LevelManNPC may be created before onEnable has assigned it.
     */
    private static ExperienceService instance;

    static {
        log = Logger.getLogger(ExperienceService.class.getName());
    }

    /**
     * Shared by all loads; each task is submitted with the player id as its key, so work for one
     * player goes through the executor under that key.
     */
    private static final OrderingExecutor sqlOrderingExecutor = new OrderingExecutor(AsyncScheduler::run);

    @Autowired private GuiService guiService;
    @Autowired private ContentService contentService;
    @Autowired private ClientEntityService clientEntityService;
    @Autowired private SkinService skinService;
    @Autowired private ConfirmService confirmService;
    @Autowired private PlayerLoggerService playerLoggerService;
    @Autowired private DatabaseCleanupService databaseCleanupService;

    /**
     * Holds at most 1000 players, each dropped 10 minutes after being written. Guava calls the
     * removal listener on eviction, expiry and explicit removal, so the pre-login eviction and the
     * clear in onDisable also lead to save(). Values that are not ExperiencePlayer are skipped.
     */
    private final AsyncLoader<Integer, ExperiencePlayer> cache = new AsyncLoader<>(
            CacheBuilder.newBuilder()
                    .maximumSize(1000l).expireAfterWrite(10, TimeUnit.MINUTES).
                    removalListener(entry -> {
                        if (entry.getValue() instanceof ExperiencePlayer) ((ExperiencePlayer) entry.getValue()).save();
                    }).build().asMap()
    );

    /**
     * Keyed by level number. loadContents clears and refills it, and a duplicate level row
     * overwrites the earlier one.
     */
    private final HashMap<Integer, Level> levels = new HashMap<>();
    private final PermissionMap<Float> multiplierByDonate = new PermissionMap<>();
    private final List<LevelManNPC> levelNPCs = new ArrayList<>();
    /**
     * Fixed cap, independent of how many rows the levels table holds.
     */
    private final int maxLevel = 250;
    /**
     * Assigned in loadNPC and reused by addNPC, so NPCs added later get the skin chosen at the
     * last load.
     */
    private Skin skin;

    @PostConstruct
    public void onEnable() {
        // Must come before loadNPC, which constructs LevelManNPC and triggers its static lookup of
        // this instance.
        instance = this;
        // Expired temporary multipliers are deleted by the shared cleanup job rather than by this
        // service.
        databaseCleanupService.addCleanupQuery("DELETE FROM `temp_experience_multiplier` WHERE `expires_on` < NOW();");
        guiService.registerGuiPages("guimenulevel", IndividualGuiMenuLevel::new);
        guiService.registerGui("guimenumultiplier", IndividualGuiMenuMultiplier::new);
        loadContents();
        loadNPC(getConfig());
    }

    @PreDestroy
    public void onDisable() {
        // Clearing the cache removes every entry, and the removal listener saves each
        // ExperiencePlayer as it leaves.
        cache.getMap().clear();
        guiService.unregisterGui("guimenulevel");
        guiService.unregisterGui("guimenumultiplier");
    }

    @Override
    public void afterConfigReload() {
        // NPCs are not removed in onDisable; loadNPC unregisters the old ones itself, so running
        // enable again does not duplicate them.
        onDisable();
        onEnable();
    }

    /**
     * Each row is parsed inside its own try, so a bad row is printed and skipped while the other
     * rows still load.
     */
    private void loadContents() {
        levels.clear();
        for (Record r : SQL.getJooq().fetch("SELECT * FROM `levels`")) {
            try {
                int level = r.get("level", int.class);
                int needExperience = r.get("need_experience", int.class);
                String reward = r.get("reward", String.class),
                        symbol = r.get("symbol", String.class);
                levels.put(level, new Level(level, needExperience, reward, symbol));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        //noinspection unchecked
        for (Record r : SQL.getJooq().fetch("SELECT `key`, `multiplier`, `duration_day` FROM `content_multipliers`")) {
            try {
                String key = r.get("key", String.class);
                Float multiplier = r.get("multiplier", Float.class);
                Integer durationDay = r.get("duration_day", Integer.class);

                contentService.registerContent(new ContentMultipliers(key, multiplier, durationDay));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        //noinspection unchecked
        for (Record r : SQL.getJooq().fetch("SELECT `key`, `count` FROM `content_experience`")) {
            try {
                String key = r.get("key", String.class);
                Integer count = r.get("count", Integer.class);

                contentService.registerContent(new ContentExperience(key, count));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Permission tiers map to multipliers 1.1 to 1.5; getMultiplierByDonate returns 1.0 when a
        // session matches none.
        multiplierByDonate.put("drasavel.experience.multiplier.10", 1.1f);
        multiplierByDonate.put("drasavel.experience.multiplier.20", 1.2f);
        multiplierByDonate.put("drasavel.experience.multiplier.30", 1.3f);
        multiplierByDonate.put("drasavel.experience.multiplier.40", 1.4f);
        multiplierByDonate.put("drasavel.experience.multiplier.50", 1.5f);
    }

    /**
     * Writes a one-entry default location list only when npc-loc is missing. It then unregisters
     * and forgets the current NPCs before building one per configured location, all with the skin
     * named by skin-levelman.
     */
    private void loadNPC(BukkitConfig config) {
        config.setIfNotExist("npc-loc", Collections.singletonList(LocationUtils.getDefaultLocation()));
        levelNPCs.forEach(clientEntityService::unregisterClientEntity);
        levelNPCs.clear();
        String skinLevelNPC = config.getOrSet("skin-levelman", "ExampleSkinOwner");
        skin = skinService.getSkin(skinLevelNPC);

        config.getLocationList("npc-loc").forEach(loc -> {
            LevelManNPC levelMan = new LevelManNPC(loc);
            levelMan.setSkin(skin);

            clientEntityService.registerClientEntity(levelMan);
            levelNPCs.add(levelMan);
        });
    }

    /**
     * Persists the new location into the config list before creating the NPC. Every online
     * player's stands are then refreshed, which may load their experience from the database.
     */
    public void addNPC(Location loc) {
        List<Location> oldLocations = getConfig().getLocationList("npc-loc");
        oldLocations.add(loc);
        getConfig().setAndSave("npc-loc", oldLocations);
        LevelManNPC levelMan = new LevelManNPC(loc);
        levelMan.setSkin(skin);

        clientEntityService.registerClientEntity(levelMan);
        levelNPCs.add(levelMan);
        updateNPCforAllOnlinePlayer();
    }

    public void removeNPC(Location loc) {
        // The NPC to unregister is chosen with LocationUtils.min over the NPC locations. Its own
        // location is then removed from config by equality.
        LevelManNPC levelMan = LocationUtils.min(loc, levelNPCs, DefaultNPC::getLocation);
        // With no NPCs there is nothing to pick, and the config stays untouched.
        if (levelMan == null) {
            return;
        }
        List<Location> oldLocations = getConfig().getLocationList("npc-loc");
        oldLocations.remove(levelMan.getLocation());
        getConfig().setAndSave("npc-loc", oldLocations);
        clientEntityService.unregisterClientEntity(levelMan);
        levelNPCs.remove(levelMan);
        updateNPCforAllOnlinePlayer();
    }

    /**
     * Runs getExperience for each online player, so players not yet cached are loaded from SQL
     * first. updateNPC then runs for each player as their data arrives.
     */
    public void updateNPCforAllOnlinePlayer() {
        Bukkit.getOnlinePlayers().forEach(player -> getExperience(Session.getSession(player), this::updateNPC));
    }

    public void updateNPC(ExperiencePlayer experiencePlayer) {
        // Each NPC sends this player their own level and progress stand names.
        levelNPCs.forEach(levelMan -> levelMan.updateStand(experiencePlayer));
    }

    public float getMultiplierByDonate(Session session) {
        return multiplierByDonate.get(session, 1.f);
    }

    @EventHandler
    public void on(ExperienceChangeEvent ev) {
        Session session = ev.getExperiencePlayer().getSession();
        // Players without a session have no GUIs to reload.
        if (session != null) guiService.reloadGuis(session);
    }

    public Level getLevel(int level) {
        return this.levels.get(level);
    }

    /**
     * On a cache hit the consumer receives the cached player. On a miss the loader runs on
     * sqlOrderingExecutor, keyed by playerId: it builds the ExperiencePlayer, runs initSync there
     * (off the calling thread), and only then hands it to load. The consumer is wrapped with
     * BukkitUtils.primaryThread before being passed in.
     */
    public void getExperience(int playerId, Consumer<ExperiencePlayer> consumer) {
        cache.loadOrGet(playerId,
                        BukkitUtils.primaryThread(consumer),
                        load -> sqlOrderingExecutor.execute(() -> {
                            ExperiencePlayer experiencePlayer = new ExperiencePlayer(playerId);
                            experiencePlayer.initSync();
                            load.accept(experiencePlayer);
                        }, playerId)
        );

    }

    public void getExperience(Session session, Consumer<ExperiencePlayer> consumer) {
        getExperience(session.getId(), consumer);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void on(PlayerJoinEvent ev) {
        // LOWEST priority, so the player's data starts loading before other join handlers run;
        // lowUpdate runs once it is available.
        getExperience(Session.getSession(ev.getPlayer()), ExperiencePlayer::lowUpdate);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void on(AsyncSessionPreLoginEvent ev) {
        // Dropping the entry at pre-login makes the next getExperience read fresh data from SQL.
        // The removal listener saves the old object as it goes.
        cache.getMap().remove(ev.getSession().getId());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on(PlayerQuitEvent ev) {
        // MONITOR priority runs after all other quit handlers. If the player is not cached, they
        // are loaded first and then saved.
        getExperience(Session.getSession(ev.getPlayer()), ExperiencePlayer::lowSave);
    }

    public AsyncLoader<Integer, ExperiencePlayer> getCache() {
        return cache;
    }

    /**
     * percent is a 0–1 fraction; 0.5 gives the bar followed by "50.0%".
     */
    public String getPercentLine(float percent) {
        return getProgressLine(percent) + " " + ChatColor.GREEN + (percent * 100) + "%";
    }

    public String getProgressLine(float percent) {
        StringBuilder percentLine = new StringBuilder(ChatColor.WHITE + "[");

        // Cell i turns green when i/10 is below percent. For 0.35, cells 0.0, 0.1, 0.2 and 0.3 are
        // green and six are red. Percent 0 gives all red, and anything above 0.9 gives all green.
        for (float i = 0; i < 10.f; i += 1.f) {
            if (i / 10.f < percent) percentLine.append(ChatColor.GREEN).append("▮");
            else percentLine.append(ChatColor.RED).append("▮");
        }
        percentLine.append(ChatColor.WHITE).append("]");
        return percentLine.toString();
    }


    public int getMaxLevel() {
        return maxLevel;
    }

    public GuiService getGuiService() {
        return guiService;
    }

    public ContentService getContentService() {
        return contentService;
    }

    public ClientEntityService getClientEntityService() {
        return clientEntityService;
    }

    public SkinService getSkinService() {
        return skinService;
    }

    public ConfirmService getConfirmService() {
        return confirmService;
    }

    public PlayerLoggerService getPlayerLoggerService() {
        return playerLoggerService;
    }

    public DatabaseCleanupService getDatabaseCleanupService() {
        return databaseCleanupService;
    }

    public HashMap<Integer, Level> getLevels() {
        return levels;
    }

    public PermissionMap<Float> getMultiplierByDonate() {
        return multiplierByDonate;
    }

    public List<LevelManNPC> getLevelNPCs() {
        return levelNPCs;
    }

    public Skin getSkin() {
        return skin;
    }

    public static ExperienceService getInstance() {
        return instance;
    }

    public static OrderingExecutor getSqlOrderingExecutor() {
        return sqlOrderingExecutor;
    }
}
