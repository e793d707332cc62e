/*
 * Builds the case shop from the service's shop list, one product item per line, and ends with a
 * help item. Each line is split on ':' into x, y, content key, amount, price and an optional
 * currency flag.
 */
package net.drasavel.bukkit.service.gamesystems.cases.gui;

import net.drasavel.bukkit.service.gamesystems.cases.CaseService;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.singleton.SingletonGuiItemHelp;

public class SingletonGuiMenuCaseShop extends SingletonGui {
    private static final CaseService caseService = CaseService.getInstance();

    public SingletonGuiMenuCaseShop(final String key) {
        super(key, 6, "shop_case.name");
        caseService.getShopList().forEach(line -> {
            // For "2:3:key:5:100" the item goes at (2,3) and sells 5 cases for 100; a line with
            // fewer than five fields throws here.
            final String[] product = line.split(":");
            final int x = Integer.parseInt(product[0]);
            final int y = Integer.parseInt(product[1]);
            final int amount = Integer.parseInt(product[3]);
            final int price = Integer.parseInt(product[4]);
            // Without a sixth field the price is in gold; with one, only "true" in any case keeps
            // gold.
            boolean gold = true;
            if (product.length > 5) {
                gold = Boolean.parseBoolean(product[5]);
            }
            addItem(new SingletonGuiItemCaseShop(this, x, y, amount, price, product[2], gold));
        });
        addItem(new SingletonGuiItemHelp(this));
    }
}
