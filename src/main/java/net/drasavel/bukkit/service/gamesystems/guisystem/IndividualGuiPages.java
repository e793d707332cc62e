/*
 * Holds a list of per-session pages and tracks which one is current. open loads the current page
 * lazily through the abstract onLoadPage the first time it is shown, then opens it. openPage only
 * moves currentPage before calling open. setPageCount throws away every page, rebuilds the list
 * with titles showing position and total, and reopens the current index.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem;

import java.util.ArrayList;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Message;

public abstract class IndividualGuiPages extends GuiPages {

    private int pageCount;
    private boolean unloadOnClose;
    protected List<IndividualGuiPage> individualGuiPages = new ArrayList<>();

    /**
     * Starts at 0; openPage does no bounds check, so an index outside 0..pageCount-1 makes the
     * ArrayList lookup throw.
     */
    protected int currentPage;

    protected Session session;

    protected IndividualGuiPages(String key, Session session, int size, int countPage) {
        super(key, size);
        // Set before the pages are built, because each page's setNextBack reads getPageCount().
        this.pageCount = countPage;
        this.session = session;
        this.size = size;

        for (int pageNumber = 0; pageNumber < countPage; pageNumber++) {
            individualGuiPages.add(new IndividualGuiPage(this, pageNumber, key, session,
                    Message.getTranslation(getClass().getSimpleName().toLowerCase(), session.getLang()) + " [" + (pageNumber + 1) + "\\" + countPage + "]", size));
        }
    }

    public abstract void onLoadPage(IndividualGui gui);

    public void open() {
        IndividualGuiPage page = individualGuiPages.get(currentPage);
        if (!(page.isLoaded())) {
            onLoadPage(page);
            page.setLoaded(true);
        }
        page.open();
    }

    public void openPage(int page) {
        this.currentPage = page;
        open();
    }


    public IndividualGuiPage getOpenPage() {
        return individualGuiPages.get(currentPage);
    }

    @Override
    protected void setPageCount(int newCountPages) {
        System.out.println("Ставим новое количество страниц: " + newCountPages);
        this.pageCount = newCountPages;
        // The player's inventory is closed before the old pages are discarded; the new pages start
        // unloaded, so onLoadPage runs again for each one that is opened.
        session.getPlayer().closeInventory();
        individualGuiPages.clear();

        for (int pageNumber = 0; pageNumber < newCountPages; pageNumber++) {
            individualGuiPages.add(new IndividualGuiPage(this, pageNumber,
                    key, session, Message.getTranslation(getClass().getSimpleName().toLowerCase(), session.getLang()) + " [" + (pageNumber + 1) + "\\" + newCountPages + "]", size));
        }
        // Reopens at the unchanged currentPage, which must still be below newCountPages.
        open();
    }
    public int getPageCount() {
        return pageCount;
    }

    public void setUnloadOnClose(boolean unloadOnClose) {
        this.unloadOnClose = unloadOnClose;
    }

    public boolean isUnloadOnClose() {
        return unloadOnClose;
    }
}
