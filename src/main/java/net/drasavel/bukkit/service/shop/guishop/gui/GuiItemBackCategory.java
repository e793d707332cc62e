/*
 * Adds a back button in column 1 of the menu's bottom row. On click, it reopens the paged menu
 * named by `keyGuiMenu` at the page last saved in session metadata under that same key.
 */
package net.drasavel.bukkit.service.shop.guishop.gui;

import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiMenu;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemBackCategory extends GuiItem {
    private final String keyGuiMenu;
    public GuiItemBackCategory(GuiMenu guiMenu, String keyGuiMenu) {
        super(guiMenu, 1, guiMenu.getHeight(), MaterialUtils.getMaterial("SPECTRAL_ARROW"));
        this.keyGuiMenu = keyGuiMenu;
        setText(Message.getTranslation("гуи_предмет_вернуться_назад", getSession().getLang()));
    }

    @Override
    public void click(InventoryClickEvent event) {
        // An Integer page must already be stored under `keyGuiMenu`, as `GuiItemShopCategory` and
        // `GuiItemOpenCategory` do for "shopgui".
        int page = (Integer) getSession().getMetadata(keyGuiMenu);
        // The menu is opened first so that `getOpenGuiPages` returns it before the saved page is
        // shown.
        guiService.openGuiPages(getSession(), keyGuiMenu);
        guiService.getOpenGuiPages(getSession()).openPage(getSession(), page);
    }

}
