/*
 * Builds a six-row menu with a back button, a help button, a donate-shop opener at (9,6) leading
 * to "shopdonate", and one tile per category. Category i goes to column 2 + i on row 3, and its
 * label is the translation of "shop." plus the category name. The column order must match the
 * category order used by `IndividualGuiMenuShop`, because `GuiItemShopCategory` turns column x
 * back into page x − 2.
 */
package net.drasavel.bukkit.service.shop.guishop.gui;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemHelp;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemOpenGui;
import net.drasavel.bukkit.service.shop.guishop.CategoryShop;
import net.drasavel.bukkit.service.shop.guishop.GuiShopService;
import net.drasavel.core.api.Message;

import org.bukkit.Material;

public class IndividualGuiMenuShopCategory extends IndividualGuiMenu {

    public IndividualGuiMenuShopCategory(String key, Session session) {
        super(key, session, 6, Message.getTranslation("shop.category_title", session.getLang()));
        addItem(new GuiItemBack(this, ""));
        addItem(new GuiItemHelp(this, "shop.help"));
        addItem(new GuiItemOpenGui(this, 9, 6, Material.GOLDEN_APPLE, (short) 1, 1, Message.getTranslation("shop.donate_shop", session.getLang()),"shopdonate"));
        // Seven categories fill columns 2 to 8. Category 0 sits at column 2 and opens page 0.
        for (int i = 0; i < GuiShopService.getCategories().size(); i++) {
            addItem(new GuiItemShopCategory(this ,2 + i,
                    ((CategoryShop) GuiShopService.getCategories().get(i)).getCategoryItem(),
                    Message.getTranslation("shop." + ((CategoryShop) GuiShopService.getCategories().get(i)).getCategoryName(), session.getLang())));
        }
    }

}
