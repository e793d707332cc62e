/*
 * A back button in column 1 of the menu's bottom row. Clicking it reopens the paged shop menu for
 * the same session. It then jumps to the page index that the category tiles and the category
 * arrows store in session metadata under the shop menu's simple class name.
 */
package net.drasavel.bukkit.service.gamesystems.shop.guishop.gui;

import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGuiPages;
import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.IndividualGuiItem;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

public class GuiItemBackToCategory extends IndividualGuiItem {


    public GuiItemBackToCategory(IndividualGui guiMenu) {
        // The menu's height is used as the y coordinate, which puts the button in the last row.
        super(guiMenu, 1, guiMenu.getHeight(), MaterialUtils.getMaterial("SPECTRAL_ARROW"));
        setText(Message.getTranslation("гуи_предмет_вернуться_назад", getSession().getLang()));
    }

    @Override public void click(GuiClickEvent event) {
        // the last opened shop page is kept in the session metadata
        int page = (Integer) getSession().getMetadata(IndividualGuiMenuShop.class.getSimpleName());
        // openIndividualGuiPages returns the pages object, and openPage is then called on it, so
        // the menu must be opened before the page can be switched.
        IndividualGuiPages guiMenuShop = DefaultNewGuiService.getInstance().openIndividualGuiPages(getSession(), IndividualGuiMenuShop.class);
        guiMenuShop.openPage(page);
    }

}
