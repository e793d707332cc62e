/*
 * A menu button that, on click, asks the GUI service to open the menu registered under a fixed key
 * for the clicking session. The constructors differ only in how the item and the key are given,
 * and each one ends in the first constructor, which stores the key.
 */
package net.drasavel.bukkit.service.gamesystems.gui.defaultitems;

import net.drasavel.bukkit.service.gamesystems.gui.DefaultGuiService;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Opens the menu (or paged menu) registered under keyGui. The text is shown as given.
 */
public class GuiItemOpenGui extends GuiItem {

    private final String keyGui;

    public GuiItemOpenGui(GuiMenu guiMenu, int x, int y, ItemStack item, String text, String keyGui) {
        super(guiMenu, x, y, item, text);
        this.keyGui = keyGui;
    }

    public GuiItemOpenGui(GuiMenu guiMenu, int x, int y, Material material, String text, String keyGui) {
        this(guiMenu, x, y, new ItemStack(material), text, keyGui);
    }

    /**
     * new ItemStack takes the amount before the data, so the two arguments swap places here.
     */
    public GuiItemOpenGui(GuiMenu guiMenu, int x, int y, Material material, short data, int amount, String text, String keyGui) {
        this(guiMenu, x, y, new ItemStack(material, amount, data), text, keyGui);
    }

    /**
     * Opens the menu registered for the class (see {@link DefaultGuiService#getKeyByClass}).
     */
    public GuiItemOpenGui(GuiMenu guiMenu, int x, int y, Material material, String text, Class<?> gui) {
        // The key is worked out once from the class when the item is built, not on each click.
        this(guiMenu, x, y, material, text, DefaultGuiService.getKeyByClass(gui));
    }

    @Override
    public void click(InventoryClickEvent event) {
        guiService.openGui(getSession(), keyGui);
    }
}
