/*
 * An arrow button that switches the paged shop menu to another category page. It also records that
 * page in session metadata, so the back button in the amount menu can return to it. Its label
 * reads next or previous by comparing the target page with the page now shown.
 */
package net.drasavel.bukkit.service.gamesystems.shop.guishop.gui;

import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGuiPages;
import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.IndividualGuiItem;
import net.drasavel.core.api.Message;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class GuiItemOpenCategory extends IndividualGuiItem {

    private final int open;
    private final IndividualGuiPages page;

    GuiItemOpenCategory(IndividualGuiPages page, int opened, int open, int x) {
        super(page.getOpenPage(), x, page.getOpenPage().getHeight(), new ItemStack(Material.ARROW));
        this.page = page;
        this.open = open;
        // The page number shown is 1-based. For example, on page 2 a target of 3 picks the
        // next-category text, with %page% set to 4.
        setText(Message.getTranslation(open > opened ? "гуи_меню_следующая_категория" : "гуи_меню_предыдущая_категория",
                getSession().getLang(),
                "%page%", String.valueOf(open + 1)));
    }

    @Override
    public void click(GuiClickEvent event) {
        page.openPage(open);
        getSession().setMetadata(IndividualGuiMenuShop.class.getSimpleName(), open);
    }
}
