/*
 * One page of an IndividualGuiPages set: an IndividualGui that knows its index and its owner. On
 * construction it places navigation items that open the neighbouring pages. It also carries a
 * loaded flag that the owner uses to run onLoadPage only once per page.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.individual.IndividualGuiItemOpenPage;

public class IndividualGuiPage extends IndividualGui {

    private boolean loaded = false;

    private int pageNumber;

    private IndividualGuiPages guiPages;

    public IndividualGuiPage(IndividualGuiPages guiPages, int pageNumber, String key, Session session, int size) {
        super(key, session, size);
        this.guiPages = guiPages;
        this.pageNumber = pageNumber;

        // Must follow the field assignments, because setNextBack reads pageNumber and
        // guiPages.getPageCount().
        setNextBack();
    }

    public IndividualGuiPage(IndividualGuiPages guiPages, int pageNumber, String key, Session session, String titleText, int size) {
        super(key, session, titleText, size);
        this.guiPages = guiPages;
        this.pageNumber = pageNumber;

        setNextBack();
    }

    public IndividualGuiPage(IndividualGuiPages guiPages, int pageNumber, String key, Session session, int size, String titleKey, String... replace) {
        super(key, session, size, titleKey, replace);
        this.guiPages = guiPages;
        this.pageNumber = pageNumber;

        setNextBack();
    }

    /**
     * With 3 pages, page 0 gets only a next item at position 6, page 1 gets next (6) and back (4),
     * and page 2 gets only back (4); a single page gets neither.
     */
    public void setNextBack() {
        if (((pageNumber + 1) < guiPages.getPageCount())) addItem(new IndividualGuiItemOpenPage(this, this.pageNumber + 1, 6));
        if ((pageNumber > 0)) addItem(new IndividualGuiItemOpenPage(this, this.pageNumber - 1, 4));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public IndividualGuiPages getGuiPages() {
        return guiPages;
    }
}
