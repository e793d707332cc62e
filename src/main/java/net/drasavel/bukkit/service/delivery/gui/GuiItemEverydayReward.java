/*
 * Menu button for a daily reward whose look and click behaviour depend on how long ago the player
 * last claimed it. updateItem fetches the vote data through a service callback, compares the
 * elapsed time with the configured cooldown, and stores the outcome in activeStatus. click then
 * switches on that status. A claim stamps the claim time, gives one random configured content and
 * 500 experience, and closes the inventory. Every click ends by recomputing the item.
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

public class GuiItemEverydayReward extends GuiItemText {

    /**
     * Cooldown in milliseconds, re-read from the service on each update.
     */
    private long coolDown;


    /**
     * Written only inside the vote data callback; click acts on whatever the latest completed
     * update stored.
     */
    private ItemStatus activeStatus;

    public GuiItemEverydayReward(IndividualGuiMenu individualGuiMenu, int x, int y) {
        super(individualGuiMenu, x, y, MaterialUtils.getMaterial("IRON_INGOT"));
        setEnchantEffect(true);
        updateItem();
    }

    private void updateItem() {
        DeliveryManService.getInstance().getVotePlayer(getSession(), voteUser -> {
            coolDown = DeliveryManService.getInstance().getEverydayRewardCoolDown();
            String gameType = GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME).getName();
            // Milliseconds elapsed since the player's last daily claim.
            long delay = System.currentTimeMillis() - voteUser.getLastRewardEverydayTime().getTime();
            String msg = Message.getTranslation("deliveryman.reward.everyday", getSession().getLang(), "{serverContent}", Message.getTranslation("deliveryman.contents.everyday." + gameType, getSession().getLang()));


            // The comparison is strict: with a 1000 ms cooldown, a delay of exactly 1000 ms still
            // shows the wait state.
            if (delay > coolDown) {
                activeStatus = ItemStatus.GET_REWARD;
            } else {
                activeStatus = ItemStatus.NEED_WAIT;
            }
            switch (activeStatus) {
                case GET_REWARD -> {
                    setItem(new ItemStack(MaterialUtils.getMaterial("IRON_BLOCK")));
                    setEnchantEffect(true);
                    setText(msg.replace("{button}", Message.getTranslation("deliveryman.get_reward", getSession().getLang())));
                }
                case NEED_WAIT -> {
                    setItem(new ItemStack(MaterialUtils.getMaterial("MINECART")));
                    setEnchantEffect(false);
                    // Remaining wait time; for example, a 60000 ms cooldown and a 45000 ms delay
                    // pass 15000 ms to display. An empty rendering falls back to a separate
                    // translation for {time}.
                    String waitTimer = TimeUtils.display(coolDown - delay, getSession().getLang(), false, true, true, false, false);
                    setText(msg.replace("{button}", Message.getTranslation("deliveryman.need_wait", getSession().getLang(), "{time}",
                            waitTimer.isEmpty() ? Message.getTranslation("проголосуйте.черезнесколькосекунд", getSession().getLang()) : waitTimer)));
                }
            }
        });

    }

    @Override
    public void click(InventoryClickEvent event) {
        // Branches on the status from the most recent update, not on a fresh time check.
        switch (activeStatus) {
            case GET_REWARD -> {
                Statistic.sendFeatureStatistic(getSession(), "deliveryman.everyday.reward");
                DeliveryManService.getInstance().getVotePlayer(getSession(), voteSession -> {
                    // The claim time is updated first, inside the same callback that gives the
                    // reward.
                    voteSession.updateEveryDayReward();

                    // One name is picked at random from the configured daily list and resolved to
                    // content, which is given to the session's id.
                    String reward = RandomUtils.getRandomObject(DeliveryManService.getInstance().getEverydayPlayerReward());
                    Content currentReward = DeliveryManService.getInstance().getContentService().getContent(reward);
                    currentReward.give(getSession().getId());
                    getSession().sendTranslation("deliveryman.reward.everyday.successful", "{reward}", currentReward.getName(getSession().getLang()));
                    voteSession.giveExperience(500);
                });
                // Runs at once on click, without waiting for the vote data callback to finish.
                getPlayer().closeInventory();

                PlayerUtils.playSound(getPlayer(), Sound.ENTITY_PLAYER_LEVELUP);

            }
            case NEED_WAIT -> {
                Statistic.sendFeatureStatistic(getSession(), "deliveryman.everyday.need_wait");
                setEnchantEffect(false);
                PlayerUtils.playSound(getPlayer(), Sound.ENTITY_VILLAGER_NO);
            }
        }
        // Recomputes status, material and text after either branch.
        updateItem();
    }

    enum ItemStatus {
        GET_REWARD,
        NEED_WAIT
    }
}
