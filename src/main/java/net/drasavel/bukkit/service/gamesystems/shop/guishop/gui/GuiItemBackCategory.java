/*
 * A menu button that, when clicked, reopens the paged menu named by a key and jumps to the page
 * number saved in session metadata under that same key.
 */
package net.drasavel.bukkit.service.gamesystems.shop.guishop.gui;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemBackCategory extends GuiItem {

    private final String keyGuiMenu;

    public GuiItemBackCategory(final GuiMenu guiMenu, final String keyGuiMenu) {
        // The button sits at column 1, on the row equal to the menu's height.
        super(guiMenu, 1, guiMenu.getHeight(), MaterialUtils.getMaterial("SPECTRAL_ARROW"));
        this.keyGuiMenu = keyGuiMenu;
        setText(Message.getTranslation("гуи_предмет_вернуться_назад", getSession().getLang()));
    }

    @Override
    public void click(final InventoryClickEvent event) {
        // The metadata must hold an Integer, or the cast and unboxing throw.
        final int page = (int) getSession().getMetadata(keyGuiMenu);
        guiService.openGuiPages(getSession(), keyGuiMenu);
        // This runs after openGuiPages so that getOpenGuiPages returns the menu just opened.
        guiService.getOpenGuiPages(getSession()).openPage(getSession(), page);
    }
}
