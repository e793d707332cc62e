/*
 * Bundles one Bukkit inventory click with the clicking player's Session, that session's Lang and
 * the Gui it happened in, so handlers receive them as one object. The click, session and lang are
 * fixed at construction, and only the gui can be swapped through setGui.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Lang;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.NotNull;

public class MyInventoryClickEvent {

    @NotNull private final InventoryClickEvent inventoryClickEvent;
    @NotNull private final Session session;
    @NotNull private final Lang lang;
    /**
     * Set by the constructor and may be replaced through setGui.
     */
    private Gui gui;


    public MyInventoryClickEvent(@NotNull Session session, @NotNull InventoryClickEvent event, @NotNull Gui gui) {
        this.inventoryClickEvent = event;
        this.session = session;
        this.gui = gui;
        // Lang is read once here, so a language change on the session afterwards is not seen
        // through getLang.
        this.lang = session.getLang();
    }





    //
    // Getters & Setters
    //

    @NotNull
    public InventoryClickEvent getInventoryClickEvent() {
        return inventoryClickEvent;
    }

    @NotNull
    public Session getSession() {
        return session;
    }

    @NotNull
    public Lang getLang() {
        return lang;
    }

    public Gui getGui() {
        return gui;
    }

    public void setGui(Gui gui) {
        this.gui = gui;
    }
}
