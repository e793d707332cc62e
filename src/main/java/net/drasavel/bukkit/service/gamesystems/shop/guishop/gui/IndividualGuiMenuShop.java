/*
 * A paged per-player shop menu in which each page is one category. When a page loads, it adds
 * previous and next arrows in columns 4 and 6 of the bottom row, leaving them out on the first and
 * last page. It then lays the category's products out from column 2 to 8 and wraps to the next
 * row. Null products and tiles that fail to build are logged and skipped without stopping the
 * rest.
 */
package net.drasavel.bukkit.service.gamesystems.shop.guishop.gui;

import java.util.logging.Logger;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGuiPages;
import net.drasavel.bukkit.service.gamesystems.shop.ShopProduct;
import net.drasavel.bukkit.service.gamesystems.shop.guishop.GuiShopService;

public class IndividualGuiMenuShop extends IndividualGuiPages {
    private final static Logger log = Logger.getLogger(IndividualGuiMenuShop.class.getName());

    public IndividualGuiMenuShop(String key, Session session) {
        // Seven pages give indices 0 to 6, which is why onLoadPage treats 6 as the last page.
        super(key, session,6,7);
    }

    @Override
    public void onLoadPage(IndividualGui page) {
        if (currentPage != 0) page.addItem(new GuiItemOpenCategory(this, currentPage, currentPage - 1, 4));
        if (currentPage != 6) page.addItem(new GuiItemOpenCategory(this, currentPage, currentPage + 1, 6));
        int x = 2;
        int y = 2;
        int categoryID = currentPage;
        // The page index is used directly as the category index, so each page needs a matching
        // entry in the categories list.
        for (ShopProduct shopProduct : GuiShopService.getCategories().get(categoryID).getProducts()) {
            try {
                if (shopProduct != null) {
                    page.addItem(new GuiItemShopProduct(page, x, y, shopProduct));
                    // Column 8 is the last column used, so a row holds seven products. The eighth
                    // product goes to column 2 of row y+1.
                    if (x < 8) {
                        x++;
                    } else {
                        y++;
                        x = 2;
                    }
                } else {
                    log.warning ("Продукт = null, срочно пофиксить!");
                }
            } catch (Exception e) {
                 log.warning("Ошибка добавления продукта в GUI магазин: " + shopProduct);
                e.printStackTrace();
            }
        }
    }



}
