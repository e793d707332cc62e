/*
 * Defines a display-only item for shared GUIs: constructors without a key pass an empty one, and
 * those with a material wrap it in an ItemStack, all reaching SingletonGuiItem with position,
 * stack, key and replacements. Clicks are only cancelled; subclasses such as the help and URL
 * items build on this.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.singleton;

import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.SingletonGuiItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class SingletonGuiItemText extends SingletonGuiItem {

    public SingletonGuiItemText(SingletonGui gui, int x, int y, Material material, short data, int amount) {
        // Uses Bukkit's (material, amount, data) ItemStack constructor.
        this(gui, x, y, new ItemStack(material, amount, data), "");
    }

    public SingletonGuiItemText(SingletonGui gui, int x, int y, ItemStack item) {
        this(gui, x, y, item, "");
    }

    public SingletonGuiItemText(SingletonGui gui, int x, int y, Material material) {
        this(gui, x, y, material, "");
    }

    public SingletonGuiItemText(SingletonGui gui, int x, int y, Material material, String key, String... replaced) {
        this(gui, x, y, new ItemStack(material), key, replaced);
    }

    public SingletonGuiItemText(SingletonGui gui, int x, int y, ItemStack item, String key, String... replaced) {
        super(gui, x, y, item, key, replaced);
    }

    @Override
    public void click(GuiClickEvent event) {
        // Cancelling stops the player from moving the clicked stack.
        event.getInventoryClickEvent().setCancelled(true);
    }
}
