/*
 * Builds a per-session four-row trade menu from TradeGoldService's configured lines, each turned
 * into one GuiItemTradeGold, and then adds a help item at (5, 4).
 */
package net.drasavel.bukkit.service.tradegold.gui;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemHelp;
import net.drasavel.bukkit.service.tradegold.TradeGoldService;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuTradeGold extends IndividualGuiMenu {

    private final TradeGoldService tradeGoldServise;

    public IndividualGuiMenuTradeGold(String key, Session session) {
        super(key, session, 4, Message.getTranslation("trade_gold.title", session.getLang()));
        this.tradeGoldServise = TradeGoldService.getInstance();

        // Each line is "x:y:gold:silver". For example, "2:1:5:250" places an item at x 2, y 1
        // trading 5 gold for 250 silver. A shorter line or a non-number throws, and the menu is
        // not built.
        tradeGoldServise.getTradegold().forEach((line) -> {
            String[] arr = line.split(":");
            this.addItem(new GuiItemTradeGold(this,
                    Integer.parseInt(arr[0]),
                    Integer.parseInt(arr[1]),
                    Integer.parseInt(arr[2]),
                    Integer.parseInt(arr[3])));
        });
        addItem(new GuiItemHelp(this, 5, 4, new String[]{"trade_gold.help"}));
    }
}
