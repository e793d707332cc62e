/*
 * Places list items on pages in a grid of 9 columns and rows 1 to 3, adding a page when a page
 * fills.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

public abstract class GeneralGuiListMenuPages extends GeneralGuiMenuPages {
    /**
     * Cursor of the last filled slot. Because it starts at (1, 1) and advances before placing, the
     * first item lands at column 2.
     */
    private int x = 1;
    private int y = 1;
    private int lastPage = 0;

    public GeneralGuiListMenuPages(String key, int size, String title) {
        super(key, size, title, 1);
    }

    public void addPosition(GuiItemList guiItem) {
        x++;
        if (x > 9) {
            x = 1;
            y++;
        }
        // After (9, 3) the cursor wraps to (1, 4), which opens page lastPage + 1 at (1, 1).
        if (y == 4) {
            lastPage++;
            setCountPage(lastPage + 1);
            y = 1;
        }
        // The item is placed on the current last page once for each language key.
        getPages().keySet().forEach(lang -> {
            final GuiPage page = getGeneralPage(lastPage, lang);
            guiItem.set(x, y, guiItem.getItemBeforeLoad());
            guiItem.setText();
            page.addItem(guiItem, lang);
        });
    }

    public int getLastPage() {
        return lastPage;
    }
}
