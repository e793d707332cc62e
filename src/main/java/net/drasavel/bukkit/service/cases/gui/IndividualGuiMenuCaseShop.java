/*
 * Builds a 6-row case shop menu from the service's shop list, one slot per line, plus a help item.
 * Each line reads as colon-separated fields x:y:key:amount:price with an optional sixth gold flag.
 */
package net.drasavel.bukkit.service.cases.gui;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.cases.CaseService;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemHelp;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuCaseShop extends IndividualGuiMenu {

    private static final CaseService caseService = CaseService.getInstance();

    public IndividualGuiMenuCaseShop(String key, Session session) {
        super(key, session, 6, Message.getTranslation("shop_case.name",session.getLang()));
        caseService.getShopList().forEach(line -> {
            // For example "2:3:k:5:100" puts a slot at x 2, y 3 selling 5 of content k for 100, in
            // gold because no sixth field is given.
            String[] product = line.split(":");
            int x = Integer.parseInt(product[0]);
            int y = Integer.parseInt(product[1]);
            int amount = Integer.parseInt(product[3]);
            int price = Integer.parseInt(product[4]);
            boolean gold = true;
            // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
            // sixth field sells for the server coin.
            if(product.length > 5)
                gold = Boolean.parseBoolean(product[5]);
            addItem(new GuiItemCaseShop(this, x, y, amount, price, product[2], gold));
        });

        // The help item takes the bottom row at x 5.
        addItem(new GuiItemHelp(this,5,6,new String[]{"shop_case.help"}));
    }


}
