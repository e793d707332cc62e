/*
 * Defines a pager button that switches a paged shared GUI to a fixed page index by calling
 * openPage on the page's group.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.singleton;

import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGuiPage;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.Constants;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.SingletonGuiItem;

public class SingletonGuiItemOpenPage extends SingletonGuiItem {

    private final SingletonGuiPage page;
    private final int open;

    public SingletonGuiItemOpenPage(SingletonGuiPage page, int open, int x) {
        super(page, x, page.getHeight(), Constants.GuiItemOpenPage.MATERIAL);
        this.page = page;
        this.open = open;

        // Picks the first key when the target is past the current page number, otherwise the
        // second; %page% gets open + 1, so open 2 from page 1 takes the first key and shows 3.
        setTextByKey(open > page.getPageNumber() ? "гуи_меню_следующая_страница"
                        : "гуи_меню_предыдущая_страница", "%page%", String.valueOf(open + 1));
    }

    @Override
    public void click(GuiClickEvent event) {
        page.getGuiPages().openPage(event.getSession(), open);
    }

}
