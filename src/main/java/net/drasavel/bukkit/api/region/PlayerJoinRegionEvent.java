/*
 * Bukkit event fired when a session enters a region, with its from and to locations; a listener
 * may cancel it.
 */
package net.drasavel.bukkit.api.region;

import net.drasavel.bukkit.api.player.Session;

import org.bukkit.Location;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * The player has entered the region, moving from "from" to "to".
 */
public class PlayerJoinRegionEvent extends PlayerRegionEvent implements Cancellable {
    /**
     * Bukkit finds the listeners through the static getHandlerList, so there is one list per event
     * class, and getHandlers returns that same list.
     */
    private static final HandlerList handlers = new HandlerList();
    /**
     * False until a listener cancels the event.
     */
    private boolean cancelled;

    public PlayerJoinRegionEvent(Session session, Region region, Location to, Location from) {
        super(session, region, to, from);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
}
