/*
 * Loads bonus types and bonus content from SQL, registers the bonus menus, and keeps each player's
 * BonusesPlayer in session metadata under "bonuses-user". onEnable loads the types named by
 * registerBonusType, so names must be registered before enable or reload to take effect. At
 * pre-login the player's bonuses for this server's group are loaded, and on quit or disable every
 * bonus is written back with updateInBase on the async scheduler. The type map is copy-on-write,
 * so readers never lock.
 */
package net.drasavel.bukkit.service.player.bonuses;

import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.coins.CoinsService;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.player.bonuses.gui.IndividualGuiMenuActiveBonuses;
import net.drasavel.bukkit.service.player.bonuses.gui.IndividualGuiMenuBonuses;
import net.drasavel.bukkit.service.player.bonuses.gui.IndividualGuiMenuBuyBonuses;
import net.drasavel.bukkit.service.player.bonuses.gui.IndividualGuiMenuPlayerBonuses;
import net.drasavel.bukkit.service.player.bonuses.gui.IndividualGuiMenuSelectBonusesGroup;
import net.drasavel.bukkit.service.player.session.AsyncSessionPreLoginEvent;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ReloadableService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BonusesService implements ReloadableService, Listener {
    /**
     * Set on each onEnable, so getInstance returns the most recently enabled bean and null before
     * the first enable.
     */
    private static BonusesService instance;

    @Autowired
    private ContentService contentService;
    @Autowired
    private CoinsService coinsService;
    @Autowired
    private BukkitServerService serverService;
    @Autowired
    private GuiService guiService;

    /**
     * Read only by onEnable, so a name added later is loaded from bonuses_types on the next
     * reload, not at once.
     */
    public final ArrayList<String> registeredBonusTypes = new ArrayList<>();
    /**
     * Never mutated after publication by this class: writers copy, add and swap the reference, so
     * readers through the volatile field always see a complete map.
     */
    public volatile HashMap<String, BonusType> bonusTypes;

    @Override
    public void reload() {
        // Disabling first queues the online players' bonuses for saving before types and content
        // are rebuilt.
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        instance = this;
        // A fresh map means a registered type whose bonuses_types row has disappeared drops out,
        // since loadBonusType stores only rows it finds.
        bonusTypes = new HashMap<>();

        for (String bonusType : registeredBonusTypes)
            loadBonusType(bonusType);

        loadContent();

        GameType gameType = GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME);
        // Only the group mapped to this server's game type loads its shared data; a server with no
        // mapped group skips it.
        BonusesGroup group = BonusesGroup.getByGameType(gameType);
        if (group != null)
            group.loadSync();

        // These names are the keys openGui looks up; BonusesCommand opens "bonuses" and
        // "select_bonuses_group".
        guiService.registerGui("bonuses", IndividualGuiMenuBonuses::new);
        guiService.registerGuiPages("buy_bonuses", IndividualGuiMenuBuyBonuses::new);
        guiService.registerGuiPages("active_bonuses", IndividualGuiMenuActiveBonuses::new);
        guiService.registerGuiPages("player_bonuses", IndividualGuiMenuPlayerBonuses::new);
        guiService.registerGui("select_bonuses_group", IndividualGuiMenuSelectBonusesGroup::new);
    }

    public void loadContent() {
        // One BonusContent per row; a row with an unknown bonuses_group is skipped, and any
        // exception is printed before moving to the next row.
        for (Record record : SQL.getJooq().fetch("SELECT * FROM `content_bonuses`")) {
            try {
                String key = record.get("key", String.class);
                String nameKey = record.get("name_key", String.class);
                String bonusType = record.get("bonus_type", String.class);
                String bonusesGroup = record.get("bonuses_group", String.class);
                BonusesGroup group = BonusesGroup.byName(bonusesGroup);
                if (group == null)
                    continue;
                // A NULL value or time_minutes fails unboxing here and drops the row through the
                // catch; activated is true only for 1.
                float value = record.get("value", Float.class);
                long time = record.get("time_minutes", Long.class);
                boolean activated = record.get("activated", int.class) == 1;
                contentService.registerContent(new BonusContent(key, nameKey, bonusType, group, value, time, activated, this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void giveBonus(Session session, String bonusType, BonusesGroup group, float value, long time, boolean activated) {
        giveBonus(session.getId(), bonusType, group, value, time, activated);
    }

    /**
     * An online player with a loaded type gets the bonus in memory with id 0; otherwise a
     * players_bonuses row is inserted on the async scheduler, with activation time set to the
     * current millis only when activated.
     */
    public void giveBonus(int playerId, String bonusType, BonusesGroup group, float value, long time, boolean activated) {
        Session session = Session.getSession(playerId);
        if (session != null && getBonusType(bonusType) != null) {
            BonusesPlayer bonusesSession = getBonusesSession(session);
            bonusesSession.addBonus(new Bonus(0, getBonusType(bonusType), group, value, time, playerId, false, activated ? System.currentTimeMillis() : 0));
        } else {
            AsyncScheduler.run(() ->
                    SQL.getJooq().execute("INSERT INTO `players_bonuses` (`id`, `player_id`, `bonus_type`, `group_name`, `value`, `time`, `activation_time`) VALUES (NULL, ?, ?, ?, ?, ?, ?)",
                            playerId, bonusType, group.getName(), value, time, (activated ? System.currentTimeMillis() : 0)));
        }
    }

    /**
     * Returns null and leaves the map unchanged when no row matches; summable is true only for 1.
     */
    public BonusType loadBonusType(String type) {
        Record record = SQL.getJooq().fetchOne("SELECT * FROM `bonuses_types` WHERE `bonus_name`=?", type);
        BonusType bonusType = null;
        if (record != null) {
            String nameKey = record.get("name_key", String.class);
            String descKey = record.get("desc_key", String.class);
            String markKey = record.get("mark_key", String.class);
            ItemStack icon = BukkitConfig.toItemStack(record.get("icon", String.class));
            boolean summable = record.get("summable", int.class) == 1;
            bonusType = new BonusType(type, nameKey, descKey, markKey, icon, summable);
            // Serializes writers so two concurrent loads cannot each copy the old map and lose the
            // other's entry.
            synchronized (this) {
                HashMap<String, BonusType> copy = new HashMap<>(bonusTypes);
                copy.put(type, bonusType);
                bonusTypes = copy;
            }
        }
        return bonusType;
    }

    @PreDestroy
    public void onDisable() {
        // Persistence is handed to the async scheduler; sessions without a BonusesPlayer get an
        // empty one created by getBonusesSession.
        AsyncScheduler.run(() -> {
            for (Session session : Session.getSessions()) {
                BonusesPlayer bonusesSession = getBonusesSession(session);
                for (TotalBonus tb : bonusesSession.getTotalBonuses().values()) {
                    for (Bonus bonus : tb.getBonuses())
                        bonus.updateInBase();
                }
            }
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        BonusesPlayer bonusesSession = getBonusesSession(Session.getSession(e.getPlayer()));
        if (bonusesSession != null) {
            // Each bonus in every TotalBonus of the quitting player is saved through updateInBase
            // off the main thread.
            AsyncScheduler.run(() -> {
                for (TotalBonus tb : bonusesSession.getTotalBonuses().values())
                    for (Bonus bonus : tb.getBonuses())
                        bonus.updateInBase();
            });
        }
    }

    public void registerBonusType(String type) {
        if (!registeredBonusTypes.contains(type))
            registeredBonusTypes.add(type);
    }

    public BonusType getBonusType(String name) {
        return bonusTypes.get(name);
    }

    public BonusesPlayer getBonusesSession(Session session) {
        // Lazily creates and stores the object under the same key onLogin fills, so a non-null
        // session always yields a non-null result.
        BonusesPlayer bu = session.getMetadata("bonuses-user", BonusesPlayer.class);
        if (bu == null) {
            bu = new BonusesPlayer(session);
            session.setMetadata("bonuses-user", bu);
        }
        return bu;
    }

    public HashMap<String, BonusType> getBonusTypes() {
        return bonusTypes;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onLogin(AsyncSessionPreLoginEvent e) {
        try {
            // Replaces any earlier BonusesPlayer, then loads only the current group's bonuses;
            // errors are printed and the login is not cancelled.
            BonusesPlayer bonusesSession = new BonusesPlayer(e.getSession());
            e.getSession().setMetadata("bonuses-user", bonusesSession);
            GameType gameType = GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME);
            BonusesGroup group = BonusesGroup.getByGameType(gameType);
            if (group != null)
                group.loadSessionBonuses(bonusesSession);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Runs only on the server whose game type matches the ALL group; the hint appears 40 ticks
        // after join, translated to the session's language.
        if (BonusesGroup.ALL.getGameType().equals(GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME))) {
            Session session = Session.getSession(event.getPlayer());

            if (session.hasMetadata("has-not-activated-bonuses")) {
                Scheduler.later(() -> NMS.getSender().sendActionBar(event.getPlayer(), Message.getTranslation("has-not-activated-bonuses", session.getLang())), 40L);
            }
        }
    }

    public ContentService getContentService() { return contentService; }

    public CoinsService getCoinsService() { return coinsService; }

    public BukkitServerService getServerService() { return serverService; }

    public GuiService getGuiService() { return guiService; }

    /**
     * Returns the live list, so adding through it skips the duplicate check in registerBonusType.
     */
    public ArrayList<String> getRegisteredBonusTypes() { return registeredBonusTypes; }

    public static BonusesService getInstance() { return instance; }
}
