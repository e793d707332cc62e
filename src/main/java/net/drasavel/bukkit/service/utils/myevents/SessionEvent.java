package net.drasavel.bukkit.service.utils.myevents;

import net.drasavel.bukkit.api.player.Session;

import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

/**
 * Base of the plug-in's events about one session. Its handler list serves subclasses that have
 * none of their own.
 */
public abstract class SessionEvent extends PlayerEvent {
    private static final HandlerList handlers = new HandlerList();
    private final Session session;

    protected SessionEvent(Session session) {
        super(session.getPlayer());
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
}
