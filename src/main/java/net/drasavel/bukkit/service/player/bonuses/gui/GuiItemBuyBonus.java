/*
 * Provides a shop button that buys one bonus product for "gold" coins. The constructor places the
 * item with empty text, reads the balance on the async scheduler and then calls updateButton on
 * the main scheduler. That call fills the text and sets the allow flag. A click reads the balance
 * again the same way and needs both allow and the fresh balance before it starts a confirmed
 * payment. The payment result decides which menu opens next.
 */
package net.drasavel.bukkit.service.player.bonuses.gui;

import net.drasavel.bukkit.api.coins.TakeCoinsResult;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.service.player.bonuses.BonusProduct;
import net.drasavel.bukkit.service.player.bonuses.BonusesService;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemBuyBonus extends GuiItem {
    /**
     * One shared service handle for all buttons. It provides the coin service and the player's
     * bonus session.
     */
    private static final BonusesService bonusesService = BonusesService.getInstance();
    private final BonusProduct product;
    /**
     * True only when the last balance passed to updateButton covered the price. It stays false
     * until the first async fetch returns, so an early click plays the failure sound.
     */
    private boolean allow;

    public GuiItemBuyBonus(GuiMenu individualGuiMenu, int pos, BonusProduct product) {
        super(individualGuiMenu, pos, product.getType().getIcon(), "");
        this.product = product;

        // The coin lookup runs off the main thread. Its result is handed back through Scheduler,
        // because updateButton must run in sync.
        AsyncScheduler.run(() -> {
            int gold = bonusesService.getCoinsService().getCoins(getSession().getId(), "gold");
            Scheduler.run(() -> updateButton(gold));
        });
    }

    /**
     * Formats an amount with the "atlas_gold_format" template. The menu's balance item uses it
     * too.
     */
    public static String getFormatedGold(Lang lang, int money){
        return Message.getTranslation("atlas_gold_format", lang, "%money%", Integer.toString(money));
    }

    //call in sync!
    public void updateButton(int gold) {
        // A balance equal to the price counts as enough. For example, a price of 500 with a
        // balance of 500 gives allow true.
        allow = product.getPrice() <= gold;

        // The duration is given in minutes and converted to seconds, so 30 minutes shows as 1800
        // seconds. %need% is price minus balance: a price of 500 with a balance of 200 gives 300,
        // and it is zero or negative when the player can afford it. %color% is the bare colour
        // letter "a" or "c".
        String name = Message.getTranslation(
                "bonuses_menu_buy_bonus", getSession().getLang(),
                "%group%",
                Message.getTranslation("bonuses_menu_active_bonus_normal", getSession().getLang()),
                "%description%",
                Message.getTranslation(product.getType().getDescriptionKey(), getSession().getLang()),
                "%type%",
                Message.getTranslation(product.getType().getNameKey(), getSession().getLang()),
                "%mark%",
                Message.getTranslation(product.getType().getMarkKey(), getSession().getLang(), "%value%", String.valueOf(product.getValue())),
                "%time%",
                TimeUtils.displaySecond(product.getTimeMinutes() * 60L, getSession().getLang()),
                "%summable%",
                Message.getTranslation(product.getType().isSummable() ? "caps_yes" : "caps_no", getSession().getLang()),
                "%color%",
                allow ? "a" : "c",
                "%price%",
                getFormatedGold(getSession().getLang(), product.getPrice()),
                "%price-info%",
                Message.getTranslation(allow ? "bonus_buy_button_have_money" : "bonus_buy_button_not_money", getSession().getLang()),
                "%have%",
                getFormatedGold(getSession().getLang(), gold),
                "%need%",
                getFormatedGold(getSession().getLang(), product.getPrice() - gold)
        );

        setText(name);
    }

    @Override
    public void click(InventoryClickEvent event) {
        // The balance is read again at click time, so a purchase is not approved from a balance
        // shown earlier.
        AsyncScheduler.run(()->{
            int gold = bonusesService.getCoinsService().getCoins(getSession().getId(), "gold");
            Scheduler.run(() -> {
            // Both the cached flag and the fresh balance must pass. Otherwise the player hears the
            // item-break sound and nothing is charged.
            if (allow && gold >= product.getPrice()) {
                bonusesService.getCoinsService().takeCoinsWithConfirm(getSession(), "gold", product.getPrice(),
                        Message.getTranslation("bonuses_menu_active_bonus_normal", getSession().getLang()) + " - " + Message.getTranslation(product.getType().getNameKey(), getSession().getLang()),
                        (result -> {
                            // A cancelled payment returns to the shop. Any result other than
                            // CANCELED or PAID does nothing.
                            if (result.equals(TakeCoinsResult.CANCELED)) {
                                guiService.openGui(getSession(), "buy_bonuses");
                            } else if (result.equals(TakeCoinsResult.PAID)) {
                                getPlayer().playSound(getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
                                // The bonus is added only after the coin service reports PAID. It
                                // is created as non-virtual, and the inventory menu opens
                                // afterwards.
                                bonusesService.getBonusesSession(getSession()).addBonus(product.createBonus(getSession(), false));
                                guiService.openGui(getSession(), "player_bonuses");
                            }
                        }));
            } else {
                getPlayer().playSound(getPlayer().getLocation(), Sound.ENTITY_ITEM_BREAK, 1, 1);
            }
            });
        });
    }
}
