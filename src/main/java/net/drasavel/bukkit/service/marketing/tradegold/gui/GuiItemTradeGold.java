/*
 * A gold-ingot menu button that offers a fixed amount of silver for a fixed amount of gold.
 * Clicking it asks the coins service to take the gold behind a confirmation and, once paid,
 * credits the silver on the current server.
 */
package net.drasavel.bukkit.service.marketing.tradegold.gui;

import net.drasavel.bukkit.api.coins.CoinsService;
import net.drasavel.bukkit.api.coins.TakeCoinsResult;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.marketing.tradegold.TradeGoldService;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemTradeGold extends GuiItem {
    private final int gold;
    private final int silver;
    /**
     * Read from the static service instance at construction, so TradeGoldService must be
     * initialised before any item is created.
     */
    private final CoinsService coinsService = TradeGoldService.getInstance().getCoinsService();
    
    public GuiItemTradeGold(IndividualGuiMenu individualGuiMenu, int x, int y, int gold, int silver) {
        super(individualGuiMenu, x, y, Material.GOLD_INGOT);
        this.gold = gold;
        this.silver = silver;
        setText(Message.getTranslation("trade_gold.item", getSession().getLang(), "{gold}", String.valueOf(this.gold), "{silver}", String.valueOf(this.silver)));
    }
    
    @Override
    public void click(InventoryClickEvent event) {
        // The confirmation flow runs off the click thread. A cancelled confirmation reopens this
        // menu, a paid one adds the silver and messages the player, and any other result does
        // nothing.
        AsyncScheduler.run(() -> {
            coinsService.takeCoinsWithConfirm(getSession(), "gold", gold, Message.getTranslation("trade_gold.buy", getSession().getLang(), "{silver}", String.valueOf(silver)), result -> {
                if (result.equals(TakeCoinsResult.CANCELED)) {
                    getGuiMenu().open(getSession());
                } else if (result.equals(TakeCoinsResult.PAID)) {
                    // For the default offer, taking 100 gold leads to 100000 silver credited under
                    // this server's name.
                    coinsService.addCoins(getSession().getId(), ServerUtils.CURRENT_SERVER_NAME, silver);
                    getSession().sendTranslation("trade_gold.chat.bought", "{gold}", String.valueOf(gold), "{silver}", String.valueOf(silver));
                }
            });
        });
    }
}
