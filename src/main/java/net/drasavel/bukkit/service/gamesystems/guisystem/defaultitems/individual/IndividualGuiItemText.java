/*
 * Defines a display-only item for a per-player GUI: every constructor funnels into the last one,
 * which hands the position, item stack, translation key and replacement values to
 * IndividualGuiItem, and a click does nothing except cancel the inventory event.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.individual;

import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.IndividualGuiItem;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class IndividualGuiItemText extends IndividualGuiItem {

    /**
     * Builds the stack with Bukkit's (material, amount, data) ItemStack constructor and passes an
     * empty key on.
     */
    public IndividualGuiItemText(IndividualGui gui, int x, int y, Material material, short data, int amount) {
        this(gui, x, y, new ItemStack(material, amount, data), "");
    }

    public IndividualGuiItemText(IndividualGui gui, int x, int y, ItemStack item) {
        this(gui, x, y, item, "");
    }

    public IndividualGuiItemText(IndividualGui gui, int x, int y, Material material) {
        this(gui, x, y, material, "");
    }

    public IndividualGuiItemText(IndividualGui gui, int x, int y, Material material, String key, String... replaced) {
        this(gui, x, y, new ItemStack(material), key, replaced);
    }

    public IndividualGuiItemText(IndividualGui gui, int x, int y, ItemStack item, String key, String... replaced) {
        super(gui, x, y, item, key, replaced);
    }

    /**
     * Cancelling the click keeps the clicked stack from being moved or taken out.
     */
    @Override
    public void click(GuiClickEvent event) {
        event.getInventoryClickEvent().setCancelled(true);
    }
}
