/*
 * Lets players hide others in three stages, stored per player in the player_hide table. The stage
 * is loaded into session metadata before login, and a HotItemHidePlayer showing it is added on
 * join. Clicking that item changes the metadata and calls updateVisibility. On quit, the stage is
 * written back only if it differs from the loaded value. updateVisibility applies the rules in
 * both directions between the session and every other online session through PlayerHiderNMS.
 */
package net.drasavel.bukkit.service.player.playerhider;

import java.util.Objects;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.hotitem.HotBar;
import net.drasavel.bukkit.service.player.session.AsyncSessionPreLoginEvent;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.RegexProfile;
import net.drasavel.core.api.SQL;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@RegexProfile("parkour.*")
@Service
public class PlayerHiderService extends BukkitConfigurableService implements Listener {

    /**
     * Static handle used by HotItemHidePlayer, which is not a Spring bean. It is set when the bean
     * is initialised and again on every config reload.
     */
    private static PlayerHiderService instance;

    @Autowired
    private PlayerHiderNMS playerHiderNMS;

    private int itemSlot;

    @Override
    @PostConstruct
    public void afterConfigReload() {
        instance = this;
        onEnable();
    }

    public void onEnable() {
        // Hot-bar slot for the item, read from config with 8 as the default.
        itemSlot = getConfig().getOrSet("item-slot", 8);
    }

    @EventHandler
    public void on(AsyncSessionPreLoginEvent event) {
        Session session = event.getSession();
        Record record = SQL.getJooq().fetchOne(
                "SELECT `hide_stage` FROM `player_hide` WHERE `player_id`=?", session.getId());
        PlayerHiderStage stage = PlayerHiderStage.NONE;
        if (record != null) {
            // The stored value is the enum ordinal, indexed in declaration order: NONE 0, ALL 1,
            // DONATERS 2. Reordering the enum therefore changes what the stored rows mean.
            stage = PlayerHiderStage.getValues().get(record.get("hide_stage", int.class));
        }
        session.setMetadata("playerhider_stage", stage);
        // The second copy records what the database holds, so onQuit can skip the write when the
        // stage never changed.
        session.setMetadata("playerhider_stage_in_db",stage);
    }


    @EventHandler
    public void on(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        Session session = Session.getSession(player);

        PlayerHiderStage stage = session.getMetadata("playerhider_stage", () -> PlayerHiderStage.NONE);
        // Visibility is updated through Scheduler.run rather than inline in the join handler.
        Scheduler.run(() -> updateVisibility(session));

        HotBar sessionBar = session.getHotBar();
        sessionBar.addItem(new HotItemHidePlayer(session, sessionBar, itemSlot, stage));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        Session session = Session.getSession(player);

        AsyncScheduler.run(() -> {
            PlayerHiderStage stage = (PlayerHiderStage) session.getMetadata("playerhider_stage");

            // For example, a player loaded with NONE who clicks twice reaches DONATERS, so the
            // values differ and 2 is saved.
            if (!Objects.equals(stage, session.getMetadata("playerhider_stage_in_db"))) {
                int affected = SQL.getJooq().execute(
                        "UPDATE `player_hide` SET `hide_stage`=? WHERE `player_id`=?",
                        stage.ordinal(), session.getId());
                // No row was updated, meaning the player has no row yet, so one is inserted.
                if (affected == 0) {
                    SQL.getJooq().execute(
                            "INSERT INTO `player_hide` (`player_id`, `hide_stage`) VALUES(?, ?)",
                            session.getId(), stage.ordinal());
                }
            }
        });
    }

    public void updateVisibility(Session session) {
        PlayerHiderStage stage = session.getMetadata("playerhider_stage", () -> PlayerHiderStage.NONE);

        Player player = session.getPlayer();
        boolean donater = session.hasPermission("drasavel.lobby.playerhider.donater");
        boolean vanish = session.hasMetadata("vanish");

        // Each pair is handled both ways: first what this session sees of the other, then what the
        // other sees of this session.
        for (Session online : Session.getSessions()) {
            if (online.equals(session))
                continue;

            boolean onlineDonater = online.hasPermission("drasavel.lobby.playerhider.donater");
            boolean onlineVanish = online.hasMetadata("vanish");

            // NONE shows everyone who is not vanished. DONATERS shows only non-vanished holders of
            // the donater permission and hides the rest. ALL hides everyone. Vanished players are
            // never shown here, but they are still hidden where the stage calls for it.
            if (stage.equals(PlayerHiderStage.NONE)) {
                if (!onlineVanish)
                    doShow(player, online.getPlayer());
            } else if (stage.equals(PlayerHiderStage.DONATERS)) {
                if (onlineDonater) {
                    if (!onlineVanish)
                        doShow(player, online.getPlayer());
                } else {
                    doHide(player, online.getPlayer());
                }
            } else if (stage.equals(PlayerHiderStage.ALL)) {
                doHide(player, online.getPlayer());
            }

            PlayerHiderStage onlineStage = online.getMetadata("playerhider_stage", () -> PlayerHiderStage.NONE);
            // Same rules, driven by the other player's stage and checked against this session's
            // donater permission and vanish flag.
            if (onlineStage.equals(PlayerHiderStage.NONE)) {
                if (!vanish)
                    doShow(online.getPlayer(), player);
            } else if (onlineStage.equals(PlayerHiderStage.DONATERS)) {
                if (donater) {
                    if (!vanish)
                        doShow(online.getPlayer(), player);
                } else {
                    doHide(online.getPlayer(), player);
                }
            } else if (onlineStage.equals(PlayerHiderStage.ALL)) {
                doHide(online.getPlayer(), player);
            }
        }
    }

    private void doHide(Player player, Player hide) {
        playerHiderNMS.fixHidePlayerWithoutRemoveTab(player, hide);
    }

    private void doShow(Player player, Player show) {
        playerHiderNMS.fixShowPlayerWithoutAddTab(player, show);
    }

    public static PlayerHiderService getInstance() {
        return instance;
    }

}
