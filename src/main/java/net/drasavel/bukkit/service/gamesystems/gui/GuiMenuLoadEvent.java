/*
 * Carries a player session and the menu loaded for it to Bukkit listeners. Bukkit's event system
 * needs the static handler list, which is shared by every instance through both getters.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

import net.drasavel.bukkit.api.player.Session;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class GuiMenuLoadEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final Session session;

    private final GuiMenu gui;

    public GuiMenuLoadEvent(Session session, GuiMenu gui) {
        this.session = session;
        this.gui = gui;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public Session getSession() {
        return session;
    }

    public GuiMenu getGui() {
        return gui;
    }

}
