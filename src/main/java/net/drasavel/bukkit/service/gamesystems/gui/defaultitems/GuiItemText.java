package net.drasavel.bukkit.service.gamesystems.gui.defaultitems;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Display-only item. The key constructors translate the key into the owner's language;
 * replaced holds (placeholder, value) pairs.
 */
public class GuiItemText extends GuiItem {

    public GuiItemText(GuiMenu guiMenu, int x, int y, ItemStack item) {
        super(guiMenu, x, y, item);
    }

    public GuiItemText(GuiMenu guiMenu, int x, int y, Material material) {
        super(guiMenu, x, y, material);
    }

    public GuiItemText(GuiMenu guiMenu, int x, int y, Material material, String key, String... replaced) {
        this(guiMenu, x, y, new ItemStack(material), key, replaced);
    }

    public GuiItemText(GuiMenu guiMenu, int x, int y, ItemStack item, String key, String... replaced) {
        super(guiMenu, x, y, item);
        setTextKey(key, replaced);
    }

    /**
     * Does nothing; the menu has already cancelled the click.
     */
    @Override
    public void click(InventoryClickEvent event) {
    }
}
