/*
 * A clickable gold-ingot menu slot that offers one fixed exchange: the player pays `gold` of the
 * "gold" currency and, once the charge is confirmed as paid, is credited `silver` on the current
 * server. The constructor takes the shared CoinsService from the TradeGoldService singleton and
 * renders the translated label with both amounts. A click hands the charge to the coins service
 * from an async task and reacts to the result in its callback.
 */
package net.drasavel.bukkit.service.tradegold.gui;

import net.drasavel.bukkit.api.CoinsService;
import net.drasavel.bukkit.api.TakeCoinsResult;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.tradegold.TradeGoldService;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemTradeGold extends GuiItem {

    private final int gold;
    private final int silver;
    private final CoinsService coinsService;

    public GuiItemTradeGold(IndividualGuiMenu individualGuiMenu, int x, int y, int gold, int silver) {
        super(individualGuiMenu, x, y, Material.GOLD_INGOT);
        // Fetched from the singleton, so every item built in a menu uses the same coins service
        // held by TradeGoldService.
        this.coinsService = TradeGoldService.getInstance().getCoinsService();
        this.gold = gold;
        this.silver = silver;
        setText(Message.getTranslation("trade_gold.item", getSession().getLang(),
                "{gold}", String.valueOf(this.gold),
                "{silver}", String.valueOf(this.silver)
        ));
    }

    @Override
    public void click(InventoryClickEvent event) {
        // takeCoinsWithConfirm is invoked from an async task rather than directly in the click
        // handler.
        AsyncScheduler.run(() -> {
            coinsService.takeCoinsWithConfirm(getSession(), "gold", gold, Message.getTranslation("trade_gold.buy", getSession().getLang(), "{silver}", String.valueOf(silver)), result -> {
                // CANCELED reopens this menu for the same session, so the player lands back on the
                // trade list. PAID credits and confirms in chat. Any other result does nothing.
                if (result.equals(TakeCoinsResult.CANCELED)) {
                    getGuiMenu().open(this.getSession());
                } else if (result.equals(TakeCoinsResult.PAID)) {
                    // Silver is only added after PAID. For example, an item built with gold 1 and
                    // silver 100 takes 1 gold and then adds 100 for the session id on
                    // ServerUtils.CURRENT_SERVER_NAME.
                    coinsService.addCoins(getSession().getId(), ServerUtils.CURRENT_SERVER_NAME, silver);
                    this.getSession().sendTranslation("trade_gold.chat.bought", "{gold}", String.valueOf(gold), "{silver}", String.valueOf(silver));
                }
            });
        });
    }
}
