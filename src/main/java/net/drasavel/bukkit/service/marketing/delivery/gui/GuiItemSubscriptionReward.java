/*
 * Menu button for the subscription reward, with three states: missing permission, claimable, or
 * waiting out the cooldown. As with the everyday item, updateItem loads the vote user through a
 * callback, stores the cooldown and status in fields and redraws. click acts on the stored status
 * and then calls updateItem, so it depends on an earlier updateItem having set activeStatus.
 * Without the permission, clicking opens a link through the confirm service instead of giving a
 * reward.
 */
package net.drasavel.bukkit.service.marketing.delivery.gui;

import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.service.marketing.delivery.DeliveryManService;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.bukkit.service.statistic.featurestatistic.Statistic;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.util.RandomUtils;

import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemSubscriptionReward extends GuiItemText {
    /**
     * Milliseconds, reloaded from the service's subscription cooldown on each updateItem.
     */
    private long coolDown;
    private ItemStatus activeStatus;

    enum ItemStatus {
        GET_REWARD,
        NEED_PERMISSION,
        NEED_WAIT,
    }

    public GuiItemSubscriptionReward(IndividualGuiMenu individualGuiMenu, int x, int y) {
        super(individualGuiMenu, x, y, MaterialUtils.getMaterial("DIAMOND_BLOCK"));
        setEnchantEffect(true);
        updateItem();
    }

    private void updateItem() {
        DeliveryManService.getInstance().getVotePlayer(getSession(), voteUser -> {
            coolDown = DeliveryManService.getInstance().getSubscriptionRewardCoolDown();

            String gameType = GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME).getName();
            // Milliseconds since the last subscription claim.
            long delay = System.currentTimeMillis() - voteUser.getLastRewardSubscriptionTime().getTime();

            // Unlike the everyday item, the inner per-game-type translation is looked up without a
            // style argument. {button} stays in place for the per-status replace.
            String msg = Message.getTranslation("deliveryman.reward.subscription", getSession().getLang(), "{serverContent}",
                    Message.getTranslation("deliveryman.contents.subscription." + gameType, getSession().getLang()));

            // The permission check comes first, so a player without the permission gets
            // NEED_PERMISSION whatever the timing. Only permitted players are compared against the
            // cooldown, and strictly greater means claimable.
            if (!getPlayer().hasPermission("drasavel.deliveryman.subscription")) {
                activeStatus = ItemStatus.NEED_PERMISSION;
            } else if (delay > coolDown) {
                activeStatus = ItemStatus.GET_REWARD;
            } else {
                activeStatus = ItemStatus.NEED_WAIT;
            }


            switch (activeStatus) {
                case GET_REWARD -> { // если можно получить награду
                    setItem(new ItemStack(MaterialUtils.getMaterial("DIAMOND_BLOCK")));
                    setEnchantEffect(true);

                    setText(msg.replace("{button}", Message.getTranslation("deliveryman.get_reward", getSession().getLang())));
                }
                case NEED_WAIT -> { // если нужно подождать

                    setItem(new ItemStack(MaterialUtils.getMaterial("MINECART")));
                    setEnchantEffect(false);
                    String waitTimer;
                    // The time left is coolDown - delay; for example, a 3,600,000 cooldown and a
                    // 600,000 delay leave 3,000,000. An empty formatted result falls back to a
                    // separate translation.
                    waitTimer = TimeUtils.display(coolDown - delay, getSession().getLang(), false, true, true, false, false);
                    setText(msg
                            .replace("{button}", Message.getTranslation("deliveryman.need_wait", getSession().getLang(), "{time}",
                                    waitTimer.isEmpty() ? Message.getTranslation("проголосуйте.черезнесколькосекунд", getSession().getLang()) : waitTimer)));
                }
                // Looks the same as GET_REWARD, a glinting diamond block, and differs only in the
                // button text.
                case NEED_PERMISSION -> { // если нет подписки

                    setItem(new ItemStack(MaterialUtils.getMaterial("DIAMOND_BLOCK")));
                    setEnchantEffect(true);

                    setText(msg.replace("{button}", Message.getTranslation("deliveryman.reward.subscription.need_permisson", getSession().getLang())));
                }

            }
        });
    }

    @Override
    public void click(InventoryClickEvent event) {
        switch (activeStatus) {
            case GET_REWARD -> { // если можно получить награду
                Statistic.sendFeatureStatistic(getSession(), "deliveryman.subscription.reward");

                DeliveryManService.getInstance().getVotePlayer(getSession(), voteUser -> {
                    // Stamps the subscription claim time, which restarts the cooldown that
                    // updateItem measures.
                    voteUser.updateSubscriptionReward();

                    // The reward comes from the subscription list, but the success message reuses
                    // the everyday key. This claim grants 400 experience rather than 500.
                    String reward = RandomUtils.getRandomObject(DeliveryManService.getInstance().getEverydaySubscriptionReward());
                    Content currentReward = DeliveryManService.getInstance().getContentService().getContent(reward);
                    currentReward.give(getSession().getId());
                    getSession().sendTranslation("deliveryman.reward.everyday.successful", "{reward}", currentReward.getName(getSession().getLang()));
                    voteUser.giveExperience(400);
                });
                // Runs immediately, not inside the callback.
                getPlayer().closeInventory();
                PlayerUtils.playSound(getPlayer(), Sound.ENTITY_PLAYER_LEVELUP);
            }
            case NEED_WAIT -> { // если нужно подождать
                Statistic.sendFeatureStatistic(getSession(), "deliveryman.subscription.need_wait");
                setEnchantEffect(false);
                PlayerUtils.playSound(getPlayer(), Sound.ENTITY_VILLAGER_NO);
            }
            case NEED_PERMISSION -> {
                Statistic.sendFeatureStatistic(getSession(), "deliveryman.subscription.need_perm");
                setEnchantEffect(false);
                // Without the permission, the click opens a link through the confirm service
                // instead of giving anything.
                PlayerUtils.playSound(getPlayer(), Sound.ENTITY_VILLAGER_YES);
                // даем возможность купить подписку
                String url = "https://shop.example/store/subscription";
                // The callback passed to openURL reopens this item's own menu for the session.
                DeliveryManService.getInstance().getConfirmService().openURL(getSession(), url, () -> getGuiMenu().open(getSession()));
            }

        }
        // Redraws after every branch.
        updateItem();
    }

}
