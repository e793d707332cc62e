/*
 * Wraps one Bukkit inventory together with the set of GuiItem objects placed in it. addItem
 * registers an item and shows it at once, and open displays the inventory to a player unless they
 * are already looking at it.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem;

import java.util.HashSet;
import java.util.Set;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.GuiItem;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

public class GuiMenu {

    private final @NotNull
    Inventory inventory;
    private @NotNull
    Set<GuiItem> guiItems;


    public GuiMenu(int size) {
        // size counts rows of nine slots, so 6 gives a 54-slot inventory; the holder is null and
        // the title is empty.
        this.inventory = Bukkit.createInventory(null, size * 9, "");
        this.guiItems = new HashSet<>();
    }


    public <T extends GuiItem> T addItem(T item) {
        guiItems.add(item);

        // show runs on every call, so adding an item already in the set leaves the set unchanged
        // but shows the item again.
        item.show();
        return item;
    }


    public void open(Player player) {
        // Compares the player's top inventory with this one, so an already open menu is not
        // reopened.
        if (!isOpened(player))
            player.openInventory(inventory);
    }

    public void open(Session session) {
        open(session.getPlayer());
    }


    public boolean isOpened(Player player) {
        return player.getOpenInventory().getTopInventory().equals(inventory);
    }


    public @NotNull
    Inventory getInventory() {
        return inventory;
    }

    public @NotNull
    Set<GuiItem> getGuiItems() {
        return guiItems;
    }
}
