/*
 * Fired by MyEventsListener when a player crosses into another block or world. Listeners may
 * cancel it, and the listener then cancels the Bukkit move that caused it.
 */
package net.drasavel.bukkit.service.utils.myevents;

import net.drasavel.bukkit.api.player.Session;

import org.bukkit.Location;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A move of a player into another block. Cancelling it cancels the move.
 */
public class PlayerMoveOnBlockMyEvent extends SessionEvent implements Cancellable {
    /**
     * A handler list of its own means only listeners of this event type are called, not those
     * registered for SessionEvent.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Location from;
    private final Location to;
    /**
     * Read by MyEventsListener right after callEvent returns.
     */
    private boolean cancelled;

    public PlayerMoveOnBlockMyEvent(Session session, Location from, Location to) {
        super(session);
        this.from = from;
        this.to = to;
    }

    public Location getFrom() {
        return from;
    }

    public Location getTo() {
        return to;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Bukkit finds an event's handlers through this static method when registering listeners.
     */
    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
}
