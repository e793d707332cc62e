/*
 * Carries one click to a handler: the raw Bukkit event, the clicking Session, that session's
 * language and the Gui the clicked item belongs to.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Lang;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.NotNull;

public class GuiClickEvent {
    @NotNull
    private final InventoryClickEvent inventoryClickEvent;
    @NotNull
    private final Session session;
    @NotNull
    private final Lang lang;

    private Gui gui;


    public GuiClickEvent(@NotNull Session session, @NotNull InventoryClickEvent event, @NotNull Gui gui) {
        this.inventoryClickEvent = event;
        this.session = session;
        // The language is read once here, so a later language change on the session does not show
        // up in this event.
        this.lang = session.getLang();
        this.gui = gui;
    }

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

    /**
     * The Gui is the only field that can be replaced after construction.
     */
    public void setGui(Gui gui) {
        this.gui = gui;
    }
}
