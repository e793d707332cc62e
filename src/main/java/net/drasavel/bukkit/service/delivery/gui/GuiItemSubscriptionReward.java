/*
 * Reward button with three states, worked out in updateItem from the vote data callback. The
 * permission is checked before the timer, so a player without it sees the permission prompt
 * however long ago they last claimed. The stored state drives click. A claim stamps the
 * subscription time, gives one random entry from the subscription list plus 400 experience, and
 * closes the inventory. The permission state opens a confirmation for a store URL whose callback
 * reopens this menu. Every click ends by recomputing the item.
 */
package net.drasavel.bukkit.service.delivery.gui;

import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.service.bukkitserver.GameType;
import net.drasavel.bukkit.service.delivery.DeliveryManService;
import net.drasavel.bukkit.service.featurestatistic.Statistic;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.util.RandomUtils;

import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Subscription reward button. It has its own cooldown and claim time, and is gated by the
 * drasavel.deliveryman.subscription permission.
 */
public class GuiItemSubscriptionReward extends GuiItemText {
    /**
     * Cooldown in milliseconds, re-read from getSubscriptionRewardCoolDown on each update.
     */
    private long coolDown;
    /**
     * Set only inside the vote data callback; click acts on the latest value stored there.
     */
    private ItemStatus activeStatus;

    public GuiItemSubscriptionReward(IndividualGuiMenu individualGuiMenu, int x, int y) {
        super(individualGuiMenu, x, y, MaterialUtils.getMaterial("DIAMOND_BLOCK"));
        setEnchantEffect(true);
        updateItem();
    }

    private void updateItem() {
        DeliveryManService.getInstance().getVotePlayer(getSession(), voteUser -> {
            coolDown = DeliveryManService.getInstance().getSubscriptionRewardCoolDown();
            String gameType = GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME).getName();
            // Milliseconds elapsed since the last subscription claim.
            long delay = System.currentTimeMillis() - voteUser.getLastRewardSubscriptionTime().getTime();

            String msg = Message.getTranslation("deliveryman.reward.subscription", getSession().getLang(), "{serverContent}", Message.getTranslation("deliveryman.contents.subscription." + gameType, getSession().getLang()));

            // Without the permission, the elapsed time is not consulted at all.
            if (!getPlayer().hasPermission("drasavel.deliveryman.subscription")) {
                activeStatus = ItemStatus.NEED_PERMISSION;
            } else {
                // The comparison is strict: a delay equal to the cooldown still yields NEED_WAIT.
                if (delay > coolDown) {
                    activeStatus = ItemStatus.GET_REWARD;
                } else {
                    activeStatus = ItemStatus.NEED_WAIT;
                }
            }
            switch (activeStatus) {
                case GET_REWARD -> {
                    setItem(new ItemStack(MaterialUtils.getMaterial("DIAMOND_BLOCK")));
                    setEnchantEffect(true);
                    setText(msg.replace("{button}", Message.getTranslation("deliveryman.get_reward", getSession().getLang())));
                }
                case NEED_WAIT -> {
                    setItem(new ItemStack(MaterialUtils.getMaterial("MINECART")));
                    setEnchantEffect(false);
                    // Remaining time, for example a 3600000 ms cooldown and a 3000000 ms delay
                    // leave 600000 ms. An empty rendering falls back to a separate translation.
                    String waitTimer = TimeUtils.display(coolDown - delay, getSession().getLang(), false, true, true, false, false);
                    setText(msg.replace("{button}", Message.getTranslation("deliveryman.need_wait", getSession().getLang(), "{time}",
                            waitTimer.isEmpty() ? Message.getTranslation("проголосуйте.черезнесколькосекунд", getSession().getLang()) : waitTimer)));
                }
                case NEED_PERMISSION -> {
                    // Uses the same block and glint as GET_REWARD, so only the text tells the two
                    // states apart.
                    setItem(new ItemStack(MaterialUtils.getMaterial("DIAMOND_BLOCK")));
                    setEnchantEffect(true);
                    setText(msg.replace("{button}", Message.getTranslation("deliveryman.reward.subscription.need_permisson", getSession().getLang())));
                }
            }
        });

    }

    @Override
    public void click(InventoryClickEvent event) {
        // Acts on the status from the last update, not on a fresh permission or time check.
        switch (activeStatus) {
            case GET_REWARD -> {
                Statistic.sendFeatureStatistic(getSession(), "deliveryman.subscription.reward");
                DeliveryManService.getInstance().getVotePlayer(getSession(), voteUser -> {
                    // Stamps the subscription claim time before the reward is picked and given.
                    voteUser.updateSubscriptionReward();

                    // One name is drawn at random from the subscription reward list and resolved
                    // to content by the content service.
                    String reward = RandomUtils.getRandomObject(DeliveryManService.getInstance().getEverydaySubscriptionReward());
                    Content currentReward = DeliveryManService.getInstance().getContentService().getContent(reward);
                    currentReward.give(getSession().getId());
                    getSession().sendTranslation("deliveryman.reward.everyday.successful", "{reward}", currentReward.getName(getSession().getLang()));
                    voteUser.giveExperience(400);
                });
                // Closes the inventory straight away, without waiting for the callback above.
                getPlayer().closeInventory();

                PlayerUtils.playSound(getPlayer(), Sound.ENTITY_PLAYER_LEVELUP);

            }
            case NEED_WAIT -> {
                Statistic.sendFeatureStatistic(getSession(), "deliveryman.subscription.need_wait");
                setEnchantEffect(false);
                PlayerUtils.playSound(getPlayer(), Sound.ENTITY_VILLAGER_NO);
            }
            case NEED_PERMISSION -> {
                Statistic.sendFeatureStatistic(getSession(), "deliveryman.subscription.need_perm");
                setEnchantEffect(false);
                PlayerUtils.playSound(getPlayer(), Sound.ENTITY_VILLAGER_YES);
                String url = "https://shop.example/store/subscription";
                // Hands the confirm service a callback that reopens this menu for the session;
                // when that callback runs is up to the confirm service.
                DeliveryManService.getInstance().getConfirmService().openURL(getSession(), url,
                        () -> getGuiMenu().open(getSession()));

            }
        }
        // Refreshes status and look after every branch, including the permission prompt.
        updateItem();
    }

    enum ItemStatus {
        GET_REWARD,
        NEED_PERMISSION,
        NEED_WAIT
    }
}
