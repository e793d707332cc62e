/*
 * A per-player menu for choosing how many of one product to buy or sell, unloaded when it is
 * closed. It removes the product from session metadata under product_select_amount. That entry
 * therefore has to be set before the menu is built, as the custom-amount tile's shift-click does,
 * and it is used up here.
 */
package net.drasavel.bukkit.service.gamesystems.shop.guishop.gui;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.shop.ShopProduct;

public class IndividualGuiMenuShopProductSelectAmount extends IndividualGui {
    public IndividualGuiMenuShopProductSelectAmount(String key, Session session) {
        super(key, session, 6);
        setUnloadOnClose(true);
        ShopProduct shopProduct = session.removeMetadata("product_select_amount", ShopProduct.class);

        addItem(new GuiItemBackToCategory(this));
        addItem(new GuiItemSelectAmount(this, 5, 2, shopProduct));
        // Fixed stacks of 4, 8, 16, 32 and 64 sit in row 4 at columns 1, 3, 5, 7 and 9, below the
        // chat-amount tile at column 5 of row 2.
        addItem(new GuiItemShopProductSelectAmount(this, 1, 4, shopProduct, 4));
        addItem(new GuiItemShopProductSelectAmount(this, 3, 4, shopProduct, 8));
        addItem(new GuiItemShopProductSelectAmount(this, 5, 4, shopProduct, 16));
        addItem(new GuiItemShopProductSelectAmount(this, 7, 4, shopProduct, 32));
        addItem(new GuiItemShopProductSelectAmount(this, 9, 4, shopProduct, 64));
    }
}
