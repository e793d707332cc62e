/*
 * A six-row paged menu that lays out heads 21 per page in a 7-by-3 grid, and clicking a head
 * activates it for the session. Each page load also places a clicks counter and, while the player
 * is playing, an exit button. The menu keeps the last created ones so updateItems can refresh
 * them.
 */
package net.drasavel.bukkit.service.clickevent.gui;

import java.util.List;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.clickevent.Head;
import net.drasavel.bukkit.service.gui.GuiPage;
import net.drasavel.bukkit.service.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.DyeColor;

public class IndividualGuiMenuHead extends IndividualGuiMenuPages {
    private final List<Head> heads;
    private GuiItemClicks guiClickItem;
    private GuiItemClear guiItemClear;

    public IndividualGuiMenuHead(String key, Session session, List<Head> heads) {
        // Six rows, with one page per 21 heads (at least one page). For example, 20 or 21 heads give
        // 1 page, while 22 or 42 heads give 2 pages.
        super(key, session, 6, Message.getTranslation("гуи_меню_clickevent", session.getLang()), Math.max(1, (heads.size() + 20) / 21));
        this.heads = heads;
    }

    /**
     * Refreshes the items from the most recent page load, so it relies on onLoadPage having run,
     * which sets guiClickItem. The exit button exists only if the player was playing at that load.
     */
    public void updateItems() {
        this.guiClickItem.updateClicks();
        if (this.guiItemClear != null) {
            this.guiItemClear.update();
        }
    }

    @Override
    public void onLoadPage(GuiPage guiPage, Session session) {

        this.guiClickItem = new GuiItemClicks(guiPage, 5, 6, MaterialUtils.getMaterial("SIGN"));
        guiPage.addItem(this.guiClickItem);

        Lang lang = session.getLang();

        if (session.getMetadata("clickevent_playing") != null) {
            this.guiItemClear = new GuiItemClear(guiPage, 2, 6, ItemStackUtils.createColoredPane(DyeColor.RED));
            guiPage.addItem(this.guiItemClear);
        }

        int page = guiPage.getPage();

        int x = 2;
        int y = 2;

        int size = heads.size();
        // Page 0 takes heads 0 to 20 and page 1 takes heads 21 to 41.
        int start = page * 21;

        // The end index is clamped to the list size, so a last page holding 5 heads shows only
        // those 5.
        for (Head head : heads.subList(start, Math.min(size, start + 21))) {
            guiPage.addItem(x, y, head.getHead(), e -> head.activate(session)).setText(head.getDescInGui(lang));
            // Columns 2 to 8 and rows 2 to 4 give 21 slots. After the seventh head in a row, x
            // wraps to 2 and y moves down. After the 21st head, y passes 4 and the loop stops.
            if (++x > 8) {
                x = 2;
                if (++y > 4) {
                    break;
                }
            }
        }

    }

}
