/*
 * Six-row menu for the shop whose GUI key equals the menu key, with one GuiItemShop per entry; an
 * unknown key yields an empty menu.
 */
package net.drasavel.bukkit.service.goldshop;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuShop extends IndividualGuiMenu {

    public IndividualGuiMenuShop(String key, Session session) {
        super(key, session, 6, Message.getTranslation("trader_gui", session.getLang()));

        Shop shop = GoldShopService.getInstance().getShop(key);
        if (shop != null) {
            shop.getContents().forEach(contents -> {
                // Every button gets the shop's server list, so all entries of one shop share the
                // same delivery choice.
                addItem(new GuiItemShop(this, contents, shop.getAvailableServers()));
            });
        }
    }

}
