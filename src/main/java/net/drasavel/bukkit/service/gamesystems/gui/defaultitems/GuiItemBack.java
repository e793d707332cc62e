package net.drasavel.bukkit.service.gamesystems.gui.defaultitems;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.Constants;

import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Opens the menu (or paged menu) registered under keyGui. A null or empty key closes the menu
 * instead.
 */
public class GuiItemBack extends GuiItem {

    private final String keyGui;

    /**
     * Column 1 of the last row.
     */
    public GuiItemBack(GuiMenu guiMenu, String keyGui) {
        this(guiMenu, 1, keyGui);
    }

    /**
     * Column x of the last row.
     */
    public GuiItemBack(GuiMenu guiMenu, int x, String keyGui) {
        this(guiMenu, x, guiMenu.getHeight(), keyGui);
    }

    public GuiItemBack(GuiMenu guiMenu, int x, int y, String keyGui) {
        super(guiMenu, x, y, Constants.GuiItemBack.MATERIAL);
        this.keyGui = keyGui;
        setTextKey("гуи_предмет_вернуться_назад");
    }

    @Override
    public void click(InventoryClickEvent event) {
        if (keyGui == null || keyGui.isEmpty()) {
            getPlayer().closeInventory();
        } else {
            guiService.openGui(getSession(), keyGui);
        }
    }
}
