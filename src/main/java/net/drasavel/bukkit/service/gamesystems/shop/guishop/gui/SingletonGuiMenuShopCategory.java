/*
 * A shared category menu, built without a session, so its content is the same for every player. It
 * holds a help button and a golden-apple button at column 9, row 6, which opens the paged shop
 * menu. It also holds one tile per category in row 3, with category i at column 2+i.
 * GuiItemShopCategory subtracts that same offset to recover the index.
 */
package net.drasavel.bukkit.service.gamesystems.shop.guishop.gui;

import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.singleton.SingletonGuiItemOpenGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.singleton.SingletonGuiItemHelp;
import net.drasavel.bukkit.service.gamesystems.shop.guishop.GuiShopService;

import org.bukkit.Material;

public class SingletonGuiMenuShopCategory extends SingletonGui {

    public SingletonGuiMenuShopCategory(String key) {
        super(key, 6);

        addItem(new SingletonGuiItemHelp(this));
        addItem(new SingletonGuiItemOpenGui(this,9,6, Material.GOLDEN_APPLE, IndividualGuiMenuShop.class, "shop.donate_shop"));

        for (int i = 0; i< GuiShopService.getCategories().size(); i++){
            // Each tile's label key is shop. followed by the category's name.
            addItem(new GuiItemShopCategory(this,2+i,
                    GuiShopService.getCategories().get(i).getCategoryItem(),
                    "shop."+GuiShopService.getCategories().get(i).getCategoryName()));
        }
    }

}
