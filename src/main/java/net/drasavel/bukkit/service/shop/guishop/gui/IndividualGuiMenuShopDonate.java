/*
 * Builds the donate shop menu. It has a back button to "shopguicategory", a help button, and one
 * tile per donate product from `GuiShopService.getDonateProducts()`. Tiles fill columns 2 to 8
 * from row 2, wrapping to the next row after column 8.
 */
package net.drasavel.bukkit.service.shop.guishop.gui;

import java.util.logging.Logger;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemHelp;
import net.drasavel.bukkit.service.shop.ShopDonateProduct;
import net.drasavel.bukkit.service.shop.guishop.GuiShopService;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuShopDonate extends IndividualGuiMenu {

    private static final Logger log = Logger.getLogger(IndividualGuiMenuShopDonate.class.getName());

    public IndividualGuiMenuShopDonate(String key, Session session) {
        super(key, session, 6, Message.getTranslation("shop.shop_donate.title", session.getLang()));
        addItem(new GuiItemBack(this, "shopguicategory"));
        addItem(new GuiItemHelp(this, "shop.shop_donate.help"));
        int x = 2;
        int y = 2;
        for (ShopDonateProduct shopProduct : GuiShopService.getDonateProducts()) {
            try {
                addItem(new GuiItemShopProductDonate(this, x, y, shopProduct));
                // Columns run from 2 to 8. The eighth product wraps to column 2 of row 3.
                if (x < 8) {
                    x++;
                    continue;
                }
                y++;
                x = 2;
            } catch (Exception e) {
                log.warning("Ошибка добавления продукта в GUI магазин: " + shopProduct);
                e.printStackTrace();
            }
        }
    }

}
