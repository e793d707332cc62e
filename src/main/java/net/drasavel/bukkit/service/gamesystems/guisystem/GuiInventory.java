/*
 * Wraps one Bukkit inventory together with the GuiItems placed in it and the language its texts
 * use. Items are shown or hidden as they are added or removed. open hands the actual opening to
 * Scheduler.run unless the player already has this inventory on top. IndividualGui keeps one of
 * these per session, SingletonGui one per language.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem;

import java.util.HashSet;
import java.util.Set;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.GuiItem;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.Lang;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

public class GuiInventory {
    @NotNull
    protected final Inventory inventory;

    @NotNull
    private Set<GuiItem> guiItems = new HashSet<>();

    @NotNull
    protected Lang lang;

    @NotNull
    protected Gui gui;

    public GuiInventory(Gui gui, @NotNull Lang lang, int size) {
        this.gui = gui;
        // size counts rows and Bukkit needs a multiple of 9 slots, so 2 rows become 18; no holder
        // is set and the title is empty.
        this.inventory = Bukkit.createInventory(null, size * 9, "");
        this.lang = lang;
    }


    public GuiInventory(Gui gui, @NotNull Lang lang, int size, String title) {
        this.gui = gui;
        inventory = Bukkit.createInventory(null, size * 9, title);
        this.lang = lang;
    }


    public GuiItem addItem(GuiItem item) {
        guiItems.add(item);
        // The item joins the set before show() runs.
        item.show();
        return item;
    }

    public void removeItem(GuiItem item) {
        // Hidden first, then dropped from the set.
        item.hide();
        guiItems.remove(item);
    }

    public void open(Player player) {
        // An inventory already on top for this player is not opened again.
        if (!isOpened(player)) Scheduler.run(() -> player.openInventory(inventory));
    }

    public void open(Session session) {
        open(session.getPlayer());
    }

    public boolean isOpened(Player player) {
        // Compares the player's current top inventory with this one by equals.
        return player.getOpenInventory().getTopInventory().equals(inventory);
    }

    @Override
    public String toString() {
        return "GuiMenu{" +
                "inventory=" + inventory +
                ", guiItems=" + guiItems +
                '}';
    }

    @NotNull
    public Inventory getInventory() {
        return inventory;
    }

    @NotNull
    public Set<GuiItem> getGuiItems() {
        return guiItems;
    }

    @NotNull
    public Lang getLang() {
        return lang;
    }

    @NotNull
    public Gui getGui() {
        return gui;
    }
}
