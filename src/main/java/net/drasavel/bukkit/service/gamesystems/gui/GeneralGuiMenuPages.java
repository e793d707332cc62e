/*
 * Paged menu base that passes the key, size, title key and page count straight to GuiMenuPages.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

public abstract class GeneralGuiMenuPages extends GuiMenuPages {

    public GeneralGuiMenuPages(String key, int size, String titleKey, int countPage) {
        super(key, size, titleKey, countPage);
    }
}
