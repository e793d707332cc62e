/*
 * Adds a category tile on row 3 that opens the paged "shopgui" menu at page x − 2. This mirrors
 * `IndividualGuiMenuShopCategory`, which places category i at column 2 + i. For example, the tile
 * at column 4 opens page 2.
 */
package net.drasavel.bukkit.service.shop.guishop.gui;

import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemShopCategory extends GuiItem {
    public GuiItemShopCategory(IndividualGuiMenu individualGuiMenu, int x, ItemStack item, String text) {
        super(individualGuiMenu, x, 3, item.clone(), text);
    }

    @Override
    public void click(InventoryClickEvent event) {
        // The page is saved before opening so that back buttons return to this category.
        getSession().setMetadata("shopgui", getX()-2);
        guiService.openGuiPages(getSession(), "shopgui");
        guiService.getOpenGuiPages(getSession()).openPage(getSession(), getX()-2);
    }
}
