/*
 * One page of a SingletonGuiPages set: a language-shared SingletonGui that knows its index and its
 * owner. The constructor adds the navigation items that lead to the neighbouring pages. The loaded
 * flag lets the owner fill the page only once for all players.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem;

import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.singleton.SingletonGuiItemOpenPage;

public class SingletonGuiPage extends SingletonGui {

    /**
     * One flag for the whole page, shared by every language and every session viewing it.
     */
    private boolean loaded = false;

    private final int pageNumber;

    private SingletonGuiPages guiPages;

    public SingletonGuiPage(SingletonGuiPages guiPages, int pageNumber, String key, int size) {
        super(key, size);
        this.pageNumber = pageNumber;
        this.guiPages = guiPages;

        // Runs only after both fields are set, since setNextBack reads them.
        setNextBack();
    }

    /**
     * Unlike the other constructor, this one goes through the SingletonGui constructor that adds
     * the help item.
     */
    public SingletonGuiPage(SingletonGuiPages guiPages, int pageNumber, String key, int height, String titleKey, String... replace) {
        super(key, height, titleKey, replace);
        this.pageNumber = pageNumber;
        this.guiPages = guiPages;

        setNextBack();
    }

    /**
     * Runs from the constructor, so guiPages must already hold the final page count. The next item
     * (6) appears below the last page, the back item (4) only above page 0.
     */
    public void setNextBack() {
        if (pageNumber + 1 < guiPages.getPageCount()) addItem(new SingletonGuiItemOpenPage(this, pageNumber + 1, 6));
        if (pageNumber > 0) addItem(new SingletonGuiItemOpenPage(this, pageNumber - 1, 4));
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

    public SingletonGuiPages getGuiPages() {
        return guiPages;
    }
}
