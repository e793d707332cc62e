/*
 * Builds one slot of the rewards menu for a single streak day from 1 to 7. The constructor
 * compares that day with the player's current day, taken from the "dailyuser" metadata. Past days
 * show a gold ingot; today shows a diamond block, enchanted if collectable and with a countdown if
 * not; future days show an iron ingot, each with a stack size equal to the day. Text keys combine
 * the current server's game type name and the day. A click re-reads the live DailyPlayer, and only
 * today's slot can pay out; it gives the configured content, advances the streak and closes the
 * inventory.
 */
package net.drasavel.bukkit.service.marketing.dailyreward.gui;

import java.util.Date;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.marketing.dailyreward.DailyPlayer;
import net.drasavel.bukkit.service.marketing.dailyreward.DailyRewardService;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.DyeColor;
import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemReward extends GuiItem {

    private static final Logger log = Logger.getLogger(GuiItemReward.class.getName());

    /**
     * 1-based streak day this slot represents. It is used as index day - 1 into the reward list.
     */
    private final int day;
    /**
     * Snapshot taken at construction for the item's look. click compares day against the live
     * DailyPlayer.current.
     */
    private final int current;

    public GuiItemReward(final IndividualGuiMenu individualGuiMenu, int x, int y, int day) {
        super(individualGuiMenu, x, y, ItemStackUtils.createColoredPane(DyeColor.BLACK));

        this.day = day;
        // Placeholder text, replaced below unless the reward content cannot be found.
        setText(Message.getTranslation("item.loading", individualGuiMenu.getSession().getLang()));

        final DailyPlayer dailyUser = (DailyPlayer) getSession().getMetadata("dailyuser");
        current = dailyUser.getCurrent();

        // Example: day 3 reads index 2, which is "dailyreward.day3" under the default config.
        final String reward = DailyRewardService.getInstance().getRewards().get(day - 1);
        final Content rewardContent = DailyRewardService.getInstance().getContentService().getContent(reward);
        if (rewardContent != null) {
            if (day < current) {
                setItem(new ItemStack(MaterialUtils.getMaterial("GOLD_INGOT"), day));
                setText(Message.getTranslation("dailyreward.collected." + GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME).getName() + "." + day, getSession().getLang()));
            } else if (day == current) {
                if (dailyUser.canCollect()) {
                    setItem(new ItemStack(MaterialUtils.getMaterial("DIAMOND_BLOCK"), day));
                    setEnchantEffect(true);
                    setText(Message.getTranslation("dailyreward.current." + GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME).getName() + "." + day, getSession().getLang(), "{reward}", rewardContent.getName(getSession().getLang())));
                } else {
                    setItem(new ItemStack(MaterialUtils.getMaterial("DIAMOND_BLOCK"), day));
                    // Remaining wait is next minus now in milliseconds, shown as %time% in the
                    // text.
                    setText(Message.getTranslation("dailyreward.current.wait." + GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME).getName() + "." + day, getSession().getLang(),
                            "%time%", TimeUtils.display(dailyUser.getNext() - new Date().getTime(), getSession().getLang(), false, true, true, false, false),
                            "{reward}", rewardContent.getName(getSession().getLang())));
                }
            } else {
                setItem(new ItemStack(MaterialUtils.getMaterial("IRON_INGOT"), day));
                setText(Message.getTranslation("dailyreward.next." + GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME).getName() + "." + day, getSession().getLang(), "{reward}", rewardContent.getName(getSession().getLang())));
            }
        } else {
            // If content is missing, the slot stays a black pane with the loading text and the
            // player gets an error message with code GuiItemReward#null.
            log.severe(String.format("Контент награды не обнаружен по ключу %s за день %d", reward, day));
            getSession().sendTranslation("произошла.ошибка.напиши.админам", "{code}", "GuiItemReward#null");
        }
    }

    @Override
    public void click(final InventoryClickEvent event) {
        final DailyPlayer dailyPlayer = (DailyPlayer) getSession().getMetadata("dailyuser");
        final int current = dailyPlayer.getCurrent();

        // Checked before any day comparison, so a streak that lapsed while the menu was open
        // restarts at day 1 and nothing is given on that click.
        if (dailyPlayer.needReset()) {
            dailyPlayer.reset();
            getSession().sendTranslation("dailyreward.status.reset");
        } else if (day < current) {
            event.setCancelled(true);
            getSession().sendTranslation("dailyreward.status.already_collected");
        } else if (day == current) {
            // Today's slot before next has passed only reports the remaining time.
            if (!dailyPlayer.canCollect()) {
                getSession().sendTranslation("dailyreward.status.wait", "%time%", TimeUtils.display(dailyPlayer.getNext() - new Date().getTime(), getSession().getLang(), false, true, true, true, false));
                return;
            }

            // day equals current here, so this is the reward of the day clicked.
            final String reward = DailyRewardService.getInstance().getRewards().get(current - 1);
            final Content rewardContent = DailyRewardService.getInstance().getContentService().getContent(reward);

            if (rewardContent != null) {
                rewardContent.give(getSession().getId());
                getSession().sendTranslation("dailyreward.status.collected", "{reward}", rewardContent.getName(getSession().getLang()));
                // Runs after the content is given: moves to the next day (7 wraps to 1), pushes
                // next 24 hours ahead and saves.
                dailyPlayer.updateValues();
                PlayerUtils.playSound(getPlayer(), Sound.ENTITY_PLAYER_LEVELUP, 0.3F, 1.0F);
            } else {
                log.severe(String.format("Контент награды не обнаружен по ключу %s за день %d", reward, current));
                getSession().sendTranslation("произошла.ошибка.напиши.админам", "{code}", "GuiItemReward#null");
            }

            // Closes in both outcomes, so reopening the menu builds fresh slots from the updated
            // current value.
            getPlayer().closeInventory();
        } else {
            event.setCancelled(true);
            getSession().sendTranslation("dailyreward.status.not_avalible");
        }
    }

}
