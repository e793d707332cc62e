/*
 * Builds a per-session trade-gold menu with a translated title, one trade item per configured
 * offer line and a help item.
 */
package net.drasavel.bukkit.service.marketing.tradegold.gui;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemHelp;
import net.drasavel.bukkit.service.marketing.tradegold.TradeGoldService;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuTradeGold extends IndividualGuiMenu {
    
    private final TradeGoldService tradeGoldServise = TradeGoldService.getInstance();
    
    public IndividualGuiMenuTradeGold(String key, Session session) {
        super(key, session, 4, Message.getTranslation("trade_gold.title", session.getLang()));
        
        // each line: x:y:gold:silver
        tradeGoldServise.getTradegold().forEach(line -> {
            // A line such as "2:2:100:100000" gives an item at 2,2 for 100 gold and 100000 silver;
            // a line with fewer than four parts or a non-integer part throws out of the
            // constructor.
            String[] product = line.split(":");
            addItem(new GuiItemTradeGold(this, Integer.parseInt(product[0]), Integer.parseInt(product[1]), Integer.parseInt(product[2]), Integer.parseInt(product[3])));
        });
        
        addItem(new GuiItemHelp(this, 5, 4, new String[]{"trade_gold.help"}));
    }
}
