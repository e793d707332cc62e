/*
 * A per-player donate shop menu in the gui package, with a translated title, built entirely in its
 * constructor. It adds a back button leading to the shopguicategory menu and a help button. It
 * then places one donate tile per offer from the shop service, seven per row, from column 2 to 8,
 * starting at row 2.
 */
package net.drasavel.bukkit.service.gamesystems.shop.guishop.gui;

import java.util.logging.Logger;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemHelp;
import net.drasavel.bukkit.service.gamesystems.shop.ShopDonateProduct;
import net.drasavel.bukkit.service.gamesystems.shop.guishop.GuiShopService;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuShopDonate extends IndividualGuiMenu {
    private final static Logger log = Logger.getLogger(IndividualGuiMenuShopDonate.class.getName());

    public IndividualGuiMenuShopDonate(String key, Session session) {
        super(key, session, 6, Message.getTranslation("shop.shop_donate.title", session.getLang()));
        addItem(new GuiItemBack(this, "shopguicategory"));
        addItem(new GuiItemHelp(this, "shop.shop_donate.help"));
        int x = 2;
        int y = 2;
        for (ShopDonateProduct shopProduct : GuiShopService.getDonateProducts()) {
            // A failing tile is logged and skipped. Since x advances only after a successful add,
            // the next offer takes the free slot.
            try {
                addItem(new GuiItemShopProductDonate(this, x, y, shopProduct));
                if (x < 8) {
                    x++;
                } else {
                    y++;
                    x = 2;
                }
            } catch (Exception e) {
                log.warning("Ошибка добавления продукта в GUI магазин: " + shopProduct);
                e.printStackTrace();
            }
        }
    }
}
