/*
 * Menu button for the daily reward that switches between a claimable look and a waiting look,
 * depending on how long ago the player last claimed it. updateItem loads the vote user through a
 * callback, stores the cooldown and the chosen ItemStatus in fields and redraws the item. click
 * branches on that stored status and then calls updateItem again, so click relies on updateItem
 * having already set activeStatus. Claiming stamps the claim time, gives one random reward from
 * the service's everyday list and grants experience.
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

public class GuiItemEverydayReward extends GuiItemText {
    /**
     * Cooldown in milliseconds, reloaded from the service on every updateItem.
     */
    private long coolDown;
    /**
     * Set inside the updateItem callback and read by click.
     */
    private ItemStatus activeStatus;

    enum ItemStatus {
        GET_REWARD,
        NEED_WAIT,
    }

    public GuiItemEverydayReward(IndividualGuiMenu individualGuiMenu, int x, int y) {
        super(individualGuiMenu, x, y, MaterialUtils.getMaterial("IRON_INGOT"));
        setEnchantEffect(true);
        updateItem();
    }

    private void updateItem() {
        DeliveryManService.getInstance().getVotePlayer(getSession(), voteUser -> {
            coolDown = DeliveryManService.getInstance().getEverydayRewardCoolDown();
            String gameType = GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME).getName();
            // Milliseconds since the last everyday claim, taken from the vote user's stored time.
            long delay = System.currentTimeMillis() - voteUser.getLastRewardEverydayTime().getTime();

            // The outer translation gets {serverContent} filled with the text for the current game
            // type. {button} is left in place and replaced below, depending on the status.
            String msg = Message.getTranslation("deliveryman.reward.everyday", getSession().getLang(), "{serverContent}",
                    Message.getTranslation("deliveryman.contents.everyday." + gameType, getSession().getLang(), getSession().getStyle()));

            // The test is strictly greater, so a delay equal to the cooldown still counts as
            // waiting. For example, a cooldown of 86,400,000 and a delay of 80,000,000 give
            // NEED_WAIT with 6,400,000 ms remaining.
            if (delay > coolDown) {
                activeStatus = ItemStatus.GET_REWARD;
            } else {
                activeStatus = ItemStatus.NEED_WAIT;
            }

            switch (activeStatus) {
                case GET_REWARD -> { // если можно получить награду
                    setItem(new ItemStack(MaterialUtils.getMaterial("IRON_BLOCK")));
                    setEnchantEffect(true);

                    setText(msg.replace("{button}", Message.getTranslation("deliveryman.get_reward", getSession().getLang())));
                }
                case NEED_WAIT -> { // если нужно подождать

                    setItem(new ItemStack(MaterialUtils.getMaterial("MINECART")));
                    setEnchantEffect(false);
                    String waitTimer;
                    // coolDown - delay is the time left. If it formats to an empty string, a
                    // separate translation fills {time} so the button text is never blank.
                    waitTimer = TimeUtils.display(coolDown - delay, getSession().getLang(), false, true, true, false, false);
                    setText(msg
                            .replace("{button}", Message.getTranslation("deliveryman.need_wait", getSession().getLang(), "{time}",
                                    waitTimer.isEmpty() ? Message.getTranslation("проголосуйте.черезнесколькосекунд", getSession().getLang()) : waitTimer)));
                }
            }
        });
    }

    @Override
    public void click(InventoryClickEvent event) {
        switch (activeStatus) {
            case GET_REWARD -> { // если можно получить награду
                Statistic.sendFeatureStatistic(getSession(), "deliveryman.everyday.reward");

                DeliveryManService.getInstance().getVotePlayer(getSession(), voteUser -> {
                    // Stamps the everyday claim time, which restarts the cooldown that updateItem
                    // measures.
                    voteUser.updateEveryDayReward();

                    // One name is picked at random from the everyday reward list and resolved to
                    // Content. That Content is given to the session's id and named in the success
                    // message.
                    String reward = RandomUtils.getRandomObject(DeliveryManService.getInstance().getEverydayPlayerReward());
                    Content currentReward = DeliveryManService.getInstance().getContentService().getContent(reward);
                    currentReward.give(getSession().getId());
                    getSession().sendTranslation("deliveryman.reward.everyday.successful", "{reward}", currentReward.getName(getSession().getLang()));
                    voteUser.giveExperience(500);
                });
               // Closing the inventory and the sound run right away, outside the callback, while
               // the reward is handled whenever the vote user arrives.
               getPlayer().closeInventory();
                PlayerUtils.playSound(getPlayer(), Sound.ENTITY_PLAYER_LEVELUP);
            }
            case NEED_WAIT -> { // если нужно подождать
                Statistic.sendFeatureStatistic(getSession(), "deliveryman.everyday.need_wait");
                setEnchantEffect(false);
                PlayerUtils.playSound(getPlayer(), Sound.ENTITY_VILLAGER_NO);
            }
        }
        // Runs after either branch, so the item shows the new state.
        updateItem();
    }
}
