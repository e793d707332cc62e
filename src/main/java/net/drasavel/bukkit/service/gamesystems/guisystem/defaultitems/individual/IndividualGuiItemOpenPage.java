/*
 * A page-navigation arrow on the bottom row of a paged GUI. On click it asks the page's container
 * to open a fixed page index.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.individual;

import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGuiPage;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.IndividualGuiItem;
import net.drasavel.bukkit.util.MaterialUtils;

import org.bukkit.inventory.ItemStack;

public class IndividualGuiItemOpenPage extends IndividualGuiItem {

    private final IndividualGuiPage page;
    private final int open;

    public IndividualGuiItemOpenPage(IndividualGuiPage page, int open, int x) {
        // The ARROW material is looked up by name here rather than taken from Constants.
        super(page, x, page.getHeight(), new ItemStack(MaterialUtils.getMaterial("ARROW")));

        this.page = page;
        this.open = open;
        // Picks one of two translation keys by comparing the target index with the current page
        // number: a target above the current page gets the first key, and any other target gets
        // the second. The %page% placeholder receives open + 1, so index 2 is shown as 3.
        setTextByKey(open > page.getPageNumber()
                        ? "\u0433\u0443\u0438_\u043c\u0435\u043d\u044e_\u0441\u043b\u0435\u0434\u0443\u044e\u0449\u0430\u044f_\u0441\u0442\u0440\u0430\u043d\u0438\u0446\u0430"
                        : "\u0433\u0443\u0438_\u043c\u0435\u043d\u044e_\u043f\u0440\u0435\u0434\u044b\u0434\u0443\u0449\u0430\u044f_\u0441\u0442\u0440\u0430\u043d\u0438\u0446\u0430",
                "%page%", String.valueOf(open + 1));
    }

    @Override
    public void click(GuiClickEvent event) {
        page.getGuiPages().openPage(open);
    }
}
