package net.drasavel.bukkit.service.gamesystems.gui.defaultitems;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Makes the owner run a command, as if typed, and closes the menu when close is set.
 */
public class GuiItemCommand extends GuiItem {

    private final String command;
    private final boolean close;

    public GuiItemCommand(GuiMenu guiMenu, int x, int y, Material material, String text, String command, boolean close) {
        super(guiMenu, x, y, material, text);
        // "feed" becomes "/feed", so chat() runs it as a command.
        this.command = command.startsWith("/") ? command : "/" + command;
        this.close = close;
    }

    @Override
    public void click(InventoryClickEvent event) {
        getPlayer().chat(command);
        if (close) {
            getPlayer().closeInventory();
        }
    }
}
