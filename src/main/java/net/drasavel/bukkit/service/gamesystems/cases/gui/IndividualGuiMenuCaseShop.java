/*
 * Builds the case shop menu from the service's shop list, adding one GuiItemCaseShop per
 * configured line and a help item at column 5, row 6.
 */
package net.drasavel.bukkit.service.gamesystems.cases.gui;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.cases.CaseService;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemHelp;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuCaseShop extends IndividualGuiMenu {
    private static final CaseService caseService = CaseService.getInstance();

    public IndividualGuiMenuCaseShop(String key, Session session) {
        super(key, session, 6, Message.getTranslation("shop_case.name", session.getLang()));

        // line format: x:y:caseKey:amount:price[:gold]
        caseService.getShopList().forEach(line -> {
            String[] product = line.split(":");

            // A non-numeric coordinate, amount or price throws NumberFormatException out of the
            // constructor, and a line with fewer than five fields throws an index error.
            int x = Integer.parseInt(product[0]);
            int y = Integer.parseInt(product[1]);
            int amount = Integer.parseInt(product[3]);
            int price = Integer.parseInt(product[4]);
            // Gold defaults to true when the sixth field is absent. When it is present, only
            // "true" in any letter case keeps gold, and any other text switches to the server
            // currency.
            boolean gold = true;
            if (product.length > 5) {
                gold = Boolean.parseBoolean(product[5]);
            }

            addItem(new GuiItemCaseShop(this, x, y, amount, price, product[2], gold));
        });

        addItem(new GuiItemHelp(this, 5, 6, new String[]{"shop_case.help"}));
    }

}
