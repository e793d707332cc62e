/*
 * A category tile in the shared category menu, placed in row 3 at a column chosen by the caller. A
 * click maps the column back to a category index by subtracting 2, so column 2 is category 0. It
 * stores that index in session metadata under the shop menu's class name and opens the paged shop
 * menu on that page.
 */
package net.drasavel.bukkit.service.gamesystems.shop.guishop.gui;

import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGuiPages;
import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.SingletonGuiItem;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;

import org.bukkit.inventory.ItemStack;

public class GuiItemShopCategory extends SingletonGuiItem {
    public GuiItemShopCategory(SingletonGui gui, int x, ItemStack item, String text) {
        super(gui, x, 3, item.clone(), text);
    }

    @Override
    public void click(GuiClickEvent event) {
        event.getSession().setMetadata(IndividualGuiMenuShop.class.getSimpleName(), getX() - 2);
        IndividualGuiPages individualGuiPages = DefaultNewGuiService.getInstance().openIndividualGuiPages(event.getSession(), IndividualGuiMenuShop.class);
        individualGuiPages.openPage(getX() - 2);
    }
}
