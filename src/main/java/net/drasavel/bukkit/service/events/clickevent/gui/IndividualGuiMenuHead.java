/*
 * Builds a paged six-row menu of Head items for one session, 21 per page. Each page load adds a
 * click-count sign, plus an exit button while the session carries "clickevent_playing". It then
 * lays out that page's slice of heads.
 */
package net.drasavel.bukkit.service.events.clickevent.gui;

import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.events.clickevent.Head;
import net.drasavel.bukkit.service.gamesystems.gui.GuiPage;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Lang;

import org.bukkit.DyeColor;

public class IndividualGuiMenuHead extends IndividualGuiMenuPages {

    private final List<Head> heads;
    /**
     * Reassigned on every page load, so updateItems refreshes the items of the most recently
     * loaded page.
     */
    private GuiItemClicks guiClickItem;
    private GuiItemClear guiItemClear;

    public IndividualGuiMenuHead(String key, Session session, List<Head> heads) {
        // One page per 21 heads, at least one. For example, 42 heads give 2 pages, and 0 heads
        // give 1 page.
        super(key, session, 6, "гуи_меню_clickevent", Math.max(1, (heads.size() + 20) / 21));
        this.heads = heads;
    }

    public void updateItems() {
        guiClickItem.updateClicks();
        // Stays null until a page is loaded while the session has the playing flag.
        if (guiItemClear != null)
            guiItemClear.update();
    }

    @Override
    public void onLoadPage(GuiPage guiPage, Session session) {
        guiClickItem = new GuiItemClicks(guiPage, 5, 6, MaterialUtils.getMaterial("SIGN"));
        guiPage.addItem(guiClickItem);
        Lang lang = session.getLang();
        if(session.getMetadata("clickevent_playing") != null) {
            guiItemClear = new GuiItemClear(guiPage, 2, 6, ItemStackUtils.createColoredPane(DyeColor.RED));
            guiPage.addItem(guiItemClear);
        }

        // Heads fill columns 2 to 8 on rows 2 to 4.
        int x = 2;
        int y = 2;
        int page = guiPage.getPage();
        int size = heads.size();
        int start = page * 21; // 21 heads per page: 7 columns by 3 rows
        for (Head head : heads.subList(start, Math.min(size, start + 21))) {

            // Clicking a head activates it for the session this page was loaded for.
            guiPage.addItem(x, y, head.getHead(), e -> {
                head.activate(session);
            }).setText(head.getDescInGui(lang));

            // After column 8 the layout wraps to the next row. Past row 4 it stops; for example,
            // the 21st head at (8,4) moves x to 9, so x resets to 2, y becomes 5 and the loop
            // returns.
            if (++x > 8) {
                x = 2;
                if (++y > (6 - 2))
                    return;
            }
        }
    }
}
