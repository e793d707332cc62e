/*
 * Fired by MyEventsListener for a click with a hot-bar item. The Bukkit click is always cancelled,
 * and a cancel here also stops the hot item's interact call.
 */
package net.drasavel.bukkit.service.utils.myevents;

import net.drasavel.bukkit.api.player.Session;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A click with a hot-bar item: right or left. Cancelling it cancels the click.
 */
public class SessionInteractMyEvent extends SessionEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    /**
     * True for a right click in the air or on a block, and false for any other action.
     */
    private final boolean right;
    /**
     * Checked after callEvent; when true, HotItem.interact is not called.
     */
    private boolean cancelled;

    public SessionInteractMyEvent(Session session, boolean right) {
        super(session);
        this.right = right;
    }

    public boolean isRight() {
        return right;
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
