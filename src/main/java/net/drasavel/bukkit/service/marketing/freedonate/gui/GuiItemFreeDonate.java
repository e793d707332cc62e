/*
 * Shows a timed reward button. Once the player's total online seconds reach a threshold, clicking
 * grants the "pro" group for three days, records a statistic and bumps a per-player claim counter
 * in free_donate_get_reward. The constructor loads that counter on another thread and then sets
 * the thresholds and the label. Clicks are ignored until the load finishes. Each past claim raises
 * the threshold along a power curve of the claim count.
 */
package net.drasavel.bukkit.service.marketing.freedonate.gui;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.player.permission.BukkitPermissionService;
import net.drasavel.bukkit.service.statistic.featurestatistic.FeatureStatisticService;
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
     * This is the total online seconds needed for the next claim. It starts at 12 hours and grows
     * with past claims once the counter is loaded.
     */
    private long needOnlineSeconds = TimeUnit.HOURS.toSeconds(12);  // Первый раз 12 часов
    /**
     * This is the threshold for the claim after this one. It is used only to tell the player how
     * long the next wait is.
     */
    private long needOnlineSecondsToNext = TimeUnit.HOURS.toSeconds(12);
    /**
     * True when a counter row exists, which makes the claim write use UPDATE instead of INSERT.
     */
    private boolean playerGetFirstReward = false;
    /**
     * Written by the async loader and read in click, so volatile makes the write visible across
     * threads.
     */
    private volatile boolean loaded = false;

    public GuiItemFreeDonate(IndividualGuiMenu individualGuiMenu, int x, int y) {
        super(individualGuiMenu, x, y, Material.DIAMOND_BLOCK);

        AsyncScheduler.run(() -> {
            Record record = SQL.getJooq().fetchOne("SELECT `amount_get` FROM `free_donate_get_reward` WHERE `player_id`=?", getSession().getId());
            if (record != null) {
                int amountGet = record.get("amount_get", int.class);
                // Example: with amountGet 2, 2^1.3 ≈ 2.46, so the threshold is 43200 + 43200 ×
                // 2.46 ≈ 149,560 seconds, about 41.5 hours in total.
                needOnlineSeconds = needOnlineSeconds + (long) (TimeUnit.HOURS.toSeconds(12) * Math.pow(amountGet, 1.3));
                needOnlineSecondsToNext = needOnlineSecondsToNext + (long) (TimeUnit.HOURS.toSeconds(12) * Math.pow(amountGet + 1, 1.3));
                playerGetFirstReward = true;
            } else {
                // With no row, the first claim needs 12 hours and the second needs 24 hours.
                needOnlineSecondsToNext = needOnlineSecondsToNext + TimeUnit.HOURS.toSeconds(12);
            }
            loaded = true;
            // A result of zero or less means the threshold is met, so the label offers the reward.
            // Otherwise it shows the remaining time, converted to milliseconds for
            // TimeUtils.display.
            long leftSeconds = needOnlineSeconds - getSession().getPlayerData().getSecondsOnline();
            if (leftSeconds <= 0) setText(Message.getTranslation("free_donate.item.получить", getSession().getLang()));
            else
                setText(Message.getTranslation("free_donate.item.недостаточно_проведенного_времени", getSession().getLang(), "{leftTime}", TimeUtils.display(leftSeconds * 1000, getSession().getLang(), false,
                        true, true, true,  false)));
        });

    }

    @Override
    public void click(InventoryClickEvent event) {
        if (!loaded) return;
        // The comparison is repeated at click time because online seconds keep growing after the
        // label was set.
        if (getSession().getPlayerData().getSecondsOnline() >= needOnlineSeconds) {
            BukkitPermissionService.getInstance().getPermissionService().addGroup(getSession().getId(), "pro", ChronoUnit.DAYS, 3);
            FeatureStatisticService.getInstance().saveFeatureStatistic(getSession().getId(), "freedonate_take_pro", ServerUtils.CURRENT_SERVER_NAME, "time");
            long leftSeconds = needOnlineSecondsToNext - getSession().getPlayerData().getSecondsOnline();
            getSession().sendTranslation("free_donate.item.получено", "{leftTime}", TimeUtils.display(leftSeconds * 1000, getSession().getLang(), false,
                    true, true, true,  false));

            // The counter write runs off the main thread, and the menu is reloaded afterwards for
            // this session only.
            AsyncScheduler.run(() -> {
                if (playerGetFirstReward)
                    SQL.getJooq().execute("UPDATE `free_donate_get_reward` SET `amount_get`=`amount_get`+1, `date`=? WHERE `player_id`=?",
                            LocalDateTime.now(), getSession().getId());
                else
                    SQL.getJooq().execute("INSERT INTO `free_donate_get_reward` (player_id, amount_get) VALUES(?,?)", getSession().getId(), 1);
                getGuiMenu().reload(Collections.singleton(getSession()));
            });
        } else {
            getSession().sendTranslation("free_donate.item.нельзя_получить");
        }
        // The menu is closed on both outcomes.
        getPlayer().closeInventory();
    }

}
