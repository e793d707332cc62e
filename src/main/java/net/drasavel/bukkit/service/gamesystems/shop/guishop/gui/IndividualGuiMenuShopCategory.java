/*
 * Builds a six-row menu for one session, titled with the "shop.category_title" translation in that
 * session's language. The menu holds a back button, a help button keyed "shop.help", and a button
 * that opens the "shopdonate" gui. After those come one GuiItemShopCategory button for each
 * category that GuiShopService returns.
 */
package net.drasavel.bukkit.service.gamesystems.shop.guishop.gui;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemHelp;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemOpenGui;
import net.drasavel.bukkit.service.gamesystems.shop.guishop.GuiShopService;
import net.drasavel.core.api.Message;

import org.bukkit.Material;

public class IndividualGuiMenuShopCategory extends IndividualGuiMenu {

    public IndividualGuiMenuShopCategory(String key, Session session) {
        super(key, session, 6, Message.getTranslation("shop.category_title", session.getLang()));

        addItem(new GuiItemBack(this, ""));
        addItem(new GuiItemHelp(this, "shop.help"));
        addItem(new GuiItemOpenGui(this, 9, 6, Material.GOLDEN_APPLE, (short) 0x1, 1, Message.getTranslation("shop.donate_shop", session.getLang()), "shopdonate"));

        // The category at index i goes to position 2+i, so three categories take positions 2, 3
        // and 4. Each button's label comes from the key "shop." followed by that category's name.
        for (int i = 0; i < GuiShopService.getCategories().size(); i++) {
            addItem(new GuiItemShopCategory(this, 2+i, GuiShopService.getCategories().get(i).getCategoryItem(), Message.getTranslation("shop." + GuiShopService.getCategories().get(i).getCategoryName(), session.getLang())));

        }
    }

}
