/*
 * Builds a paged, per-session shop menu where page n lists the products of category n from
 * `GuiShopService.getCategories()`. `onLoadPage` adds previous and next arrows and then lays out
 * the products in a grid. The grid covers columns 2 to 8 and starts at row 2, wrapping to the next
 * row. A null product or one whose tile fails to build is logged and skipped, and the loop carries
 * on.
 */
package net.drasavel.bukkit.service.shop.guishop.gui;

import java.util.logging.Logger;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiPage;
import net.drasavel.bukkit.service.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.shop.ShopProduct;
import net.drasavel.bukkit.service.shop.guishop.CategoryShop;
import net.drasavel.bukkit.service.shop.guishop.GuiShopService;

public class IndividualGuiMenuShop extends IndividualGuiMenuPages {

    private static final Logger log = Logger.getLogger(IndividualGuiMenuShop.class.getName());

    public IndividualGuiMenuShop(String key, Session session) {
        super(key, session, 6, "shop.title", 7);
    }

    @Override
    public void onLoadPage(GuiPage page, Session session) {
        // Page 0 has no previous arrow and page 6 has no next arrow, so 6 is treated as the last
        // page index.
        if (page.getPage() != 0) page.addItem(new GuiItemOpenCategory(page, page.getPage() - 1, 4));
        if (page.getPage() != 6) page.addItem(new GuiItemOpenCategory(page, page.getPage() + 1, 6));
        int x = 2;
        int y = 2;
        int categoryID = page.getPage();
        // The page number is used directly as a category index, so the category list needs at
        // least page + 1 entries.
        for (ShopProduct shopProduct : ((CategoryShop) GuiShopService.getCategories().get(categoryID)).getProducts()) {
            try {
                if (shopProduct != null) {
                    page.addItem(new GuiItemShopProduct(page, x, y, shopProduct));
                    // After column 8 the layout wraps. Products 1 to 7 fill (2,2) to (8,2), and
                    // product 8 lands at (2,3).
                    if (x < 8) {
                        x++;
                        continue;
                    }
                    y++;
                    x = 2;
                } else {
                    // A null product is skipped without advancing the position, so the next
                    // product takes its slot.
                    log.warning("Продукт = null, срочно пофиксить!");
                }
            } catch (Exception e) {
                log.warning("Ошибка добавления продукта в GUI магазин: " + shopProduct);
                e.printStackTrace();
            }
        }
    }
}
