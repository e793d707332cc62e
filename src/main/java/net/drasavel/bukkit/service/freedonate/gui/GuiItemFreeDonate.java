/*
 * A diamond-block menu item that adds the player to the "pro" group for 3 days once their online
 * time reaches a threshold that grows with every claim. The constructor reads the claim count from
 * free_donate_get_reward on an async task. It computes the current and next thresholds, sets
 * `loaded` and writes the item text. click() compares online seconds with those fields, sends a
 * message, saves a feature statistic, and then, asynchronously, inserts or increments the count
 * and reloads the menu for this session.
 */
package net.drasavel.bukkit.service.freedonate.gui;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collections;

import net.drasavel.bukkit.service.featurestatistic.FeatureStatisticService;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.permission.BukkitPermissionService;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.service.permission.DefaultPermissionService;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.jooq.Record;

public class GuiItemFreeDonate extends GuiItem {

    private DefaultPermissionService permissionService = DefaultPermissionService.getInstance();

    /**
     * Both thresholds start at 12 hours and are raised asynchronously in the constructor. Until
     * that query returns, click() does nothing.
     */
    private volatile boolean loaded = false;
    /**
     * needOnlineSeconds gates the claim; needOnlineSecondsToNext only feeds the "time left" shown
     * in the success message.
     */
    private long needOnlineSeconds = 43200; // 12 hours
    private long needOnlineSecondsToNext = 43200; // 12 hours
    /**
     * Set when a row already exists, so click() issues an UPDATE instead of an INSERT.
     */
    private boolean playerGetFirstReward = false;

    public GuiItemFreeDonate(IndividualGuiMenu individualGuiMenu, int column, int row) {
        super(individualGuiMenu, column, row, Material.DIAMOND_BLOCK);

        AsyncScheduler.run(() -> {
            Record record = SQL.getJooq().fetchOne(
                    "SELECT `amount_get` FROM `free_donate_get_reward` WHERE `player_id`=?", getSession().getId());
            if (record != null) {
                int amountGet = record.get("amount_get", Integer.class);

                // Для каждой следущей выдачи время увеличиваенется по формуле
                needOnlineSeconds += 43200 * Math.pow(amountGet, 1.3);
                // Compound assignment truncates the double back to long. Example with amountGet=1:
                // current = 43200+43200 = 86400 s (24 h); next = 43200+43200*2^1.3 ≈ 43200+106371
                // = 149571 s.
                needOnlineSecondsToNext += 43200 * Math.pow(amountGet + 1, 1.3);

                playerGetFirstReward = true;
            } else {
                // No row means no claims yet: the first claim needs 43200 s, and the next needs
                // 86400 s, which matches the amountGet=1 case above.
                needOnlineSecondsToNext += 43200;
            }
            // From here click() acts; text is set after the flag, so a click can land before the
            // label changes.
            loaded = true;

            long leftSeconds = needOnlineSeconds - getSession().getPlayerData().getSecondsOnline();
            // A zero or negative remainder means the claim is already available; otherwise the
            // remaining time is rendered in the session's language.
            if (leftSeconds <= 0) {
                setText(Message.getTranslation("free_donate.item.получить", getSession().getLang()));
            } else {
                setText(Message.getTranslation("free_donate.item.недостаточно_проведенного_времени",
                        getSession().getLang(), "{leftTime}", TimeUtils.display(leftSeconds * 1000,
                                getSession().getLang(), false, true, true, true, false)));
            }
        });
    }

    @Override
    public void click(InventoryClickEvent event) {
        if (!loaded) {
            return;
        }
        // Same comparison as the constructor's leftSeconds <= 0, so the label and the click agree.
        if (getSession().getPlayerData().getSecondsOnline() >= needOnlineSeconds) {
            BukkitPermissionService.getInstance().getPermissionService()
                    .addGroup(getSession().getId(), "pro", ChronoUnit.DAYS, 3);

            FeatureStatisticService.getInstance()
                    .saveFeatureStatistic(getSession().getId(), "freedonate_take_pro",
                            ServerUtils.CURRENT_SERVER_NAME, "time");

            // Measured against the next threshold. For example, a first claim at 50000 s online
            // leaves 86400 − 50000 = 36400 s.
            long leftSeconds = needOnlineSecondsToNext - getSession().getPlayerData().getSecondsOnline();
            getSession().sendTranslation("free_donate.item.получено",
                    "{leftTime}", TimeUtils.display(leftSeconds * 1000, getSession().getLang(),
                            false, true, true, true, false));

            // БД увеличиваем данные
            AsyncScheduler.run(() -> {
                // The insert starts the count at 1; the update increments it and stamps the
                // current time.
                if (playerGetFirstReward) {
                    SQL.getJooq().execute("UPDATE `free_donate_get_reward` SET `amount_get`=`amount_get`+1, `date`=? WHERE `player_id`=?",
                            LocalDateTime.now(), getSession().getId());
                } else {
                    SQL.getJooq().execute("INSERT INTO `free_donate_get_reward` (player_id, amount_get) VALUES(?,?)",
                            getSession().getId(), 1);
                }

                // Runs after the write in the same task, so anything the reload reads from the
                // table already sees the new count.
                getGuiMenu().reload(Collections.singleton(getSession()));
            });

        } else {
            getSession().sendTranslation("free_donate.item.нельзя_получить");
        }
        // Closes the inventory on both branches, right after a claim as well.
        getPlayer().closeInventory();
    }
}
