/*
 * Adds an arrow button that switches the paged shop menu to page `open`. It also records that page
 * under "shopgui" so a back button can return there.
 */
package net.drasavel.bukkit.service.shop.guishop.gui;

import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiPage;
import net.drasavel.core.api.Message;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemOpenCategory extends GuiItem {
    private final GuiPage page;
    private final int open;

    GuiItemOpenCategory(GuiPage page, int open, int x) {
        super(page, x, page.getGuiMenu().getInventorySize(), new ItemStack(Material.ARROW));
        this.page = page;
        this.open = open;
        // Pages are zero-based, and the label shows a 1-based number. For example, moving from
        // page 2 to page 3 picks the next-category text with %page% = 4.
        setText(Message.getTranslation(open > page.getPage() ? "гуи_меню_следующая_категория" : "гуи_меню_предыдущая_категория",
                getSession().getLang(), "%page%", String.valueOf(open + 1)));
    }

    @Override
    public void click(InventoryClickEvent event) {
        this.page.getGuiMenu().openPage(getSession(), open);
        // Keeps the "shopgui" metadata equal to the shown page, because `GuiItemBackCategory`
        // reopens from it.
        getSession().setMetadata("shopgui", open);
    }

}
