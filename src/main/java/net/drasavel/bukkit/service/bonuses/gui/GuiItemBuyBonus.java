/*
 * Shop button that sells one bonus product for "gold" coins. It is created with empty text, then
 * reads the player's gold balance off the calling thread and renders itself through updateButton
 * inside Scheduler.run. updateButton also records whether the price is affordable. A click
 * re-reads the balance the same way, and only when both the recorded flag and the fresh balance
 * cover the price does it ask the coins service to charge with confirmation. The reply then either
 * grants the bonus and opens the player's bonus list, or returns to the shop.
 */
package net.drasavel.bukkit.service.bonuses.gui;

import net.drasavel.bukkit.api.TakeCoinsResult;
import net.drasavel.bukkit.service.bonuses.BonusProduct;
import net.drasavel.bukkit.service.bonuses.BonusesService;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiMenu;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemBuyBonus extends GuiItem {

    /**
     * One service instance shared by every button; it supplies the coins service and each player's
     * bonus session.
     */
    private static final BonusesService bonusesService = BonusesService.getInstance();

    private final BonusProduct product;

    /**
     * The text stays empty until the asynchronous balance lookup finishes; the item is only
     * changed inside the Scheduler.run callback, never on the lookup thread.
     */
    public GuiItemBuyBonus(GuiMenu individualGuiMenu, int pos, BonusProduct product) {
        super(individualGuiMenu,
                pos,
                product.getType().getIcon(),
                ""
        );
        this.product = product;

        AsyncScheduler.run(() -> {
            int gold = bonusesService.getCoinsService().getCoins(getSession().getId(), "gold");
            Scheduler.run(() -> updateButton(gold));
        });

    }

    /**
     * Formats an amount through the "atlas_gold_format" translation, replacing %money%; the shop
     * menu reuses it for its balance display.
     */
    public static String getFormatedGold(Lang lang, int money) {
        return Message.getTranslation("atlas_gold_format", lang, "%money%", Integer.toString(money));
    }

    /**
     * Holds the result of the last updateButton call; it stays false until the first balance
     * arrives, so a click before then is refused.
     */
    private boolean allow;

    /**
     * Example: with a price of 500 and 320 gold, allow is false, %color% is "c", the "not money"
     * hint is chosen and %need% is 180. With 600 gold, allow is true and the colour is "a".
     */
    public void updateButton(int gold) {

        allow = product.getPrice() <= gold;

        setText(Message.getTranslation("bonuses_menu_buy_bonus",
                this.getSession().getLang(),

                "%group%",
                Message.getTranslation("bonuses_menu_active_bonus_normal",
                        getSession().getLang()),

                "%description%",
                Message.getTranslation(product.getType().getDescriptionKey(),
                        getSession().getLang()),

                "%type%",
                Message.getTranslation(product.getType().getNameKey(),
                        getSession().getLang()),

                "%mark%",
                Message.getTranslation(product.getType().getMarkKey(),
                        getSession().getLang(), "%value%", String.valueOf(product.getValue())),

                "%time%",
                TimeUtils.displaySecond(product.getTimeMinutes() * 60L, getSession().getLang()),

                "%summable%",
                Message.getTranslation(
                        product.getType().isSummable() ? "caps_yes" : "caps_no",
                        getSession().getLang()
                ),

                "%color%",
                allow ? "a" : "c",

                "%price%",
                getFormatedGold(getSession().getLang(), product.getPrice()),

                "%price-info%",
                Message.getTranslation(
                        allow ? "bonus_buy_button_have_money" : "bonus_buy_button_not_money",
                        getSession().getLang()
                ),

                "%have%",
                getFormatedGold(getSession().getLang(), gold),

                "%need%",
                getFormatedGold(getSession().getLang(), product.getPrice() - gold)
        ));
    }

    // Блок: Обработка нажатий

    @Override
    public void click(InventoryClickEvent event) {
        // The balance is fetched again at click time because it may have changed since the button
        // was drawn; the charge is requested only when both the earlier flag and this fresh amount
        // reach the price.
        AsyncScheduler.run(() -> {
            int goldAmount = bonusesService.getCoinsService().getCoins(getSession().getId(), "gold");
            Scheduler.run(() -> {
            if (allow && goldAmount >= product.getPrice()) {
                bonusesService.getCoinsService().takeCoinsWithConfirm(
                        getSession(),
                        "gold",
                        product.getPrice(),
                        Message.getTranslation(
                                "bonuses_menu_active_bonus_normal",
                                getSession().getLang()
                        ) + " - " + Message.getTranslation(product.getType().getNameKey(), getSession().getLang()),
                        result -> {
                            // A cancelled confirmation sends the player back to the shop menu.
                            if (result.equals(TakeCoinsResult.CANCELED)) {
                                guiService.openGui(getSession(), "buy_bonuses");
                                return;
                            }
                            // Only a PAID result plays the sound, adds a bonus created from the
                            // product to the player's bonus session and opens the owned-bonus
                            // list; any other result leaves the menu as it is.
                            if (result.equals(TakeCoinsResult.PAID)) {
                                getPlayer().playSound(getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
                                bonusesService.getBonusesSession(getSession()).addBonus(product.createBonus(getSession(), false));
                                guiService.openGui(getSession(), "player_bonuses");
                            }
                        }
                );
            } else {
                // When the player cannot afford it, only the break sound plays and nothing is
                // charged.
                getPlayer().playSound(getPlayer().getLocation(), Sound.ENTITY_ITEM_BREAK, 1, 1);
            }
            });
        });
    }

}
