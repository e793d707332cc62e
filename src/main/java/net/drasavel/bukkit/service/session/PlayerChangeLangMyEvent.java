/*
 * A Bukkit event describing a session's language change from one Lang to another. Listeners can
 * replace the target language with setTo, while the session and the original language stay fixed.
 */
package net.drasavel.bukkit.service.session;

import net.drasavel.bukkit.api.Session;
import net.drasavel.core.api.Lang;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerChangeLangMyEvent extends Event {


    /**
     * Static because Bukkit looks up handlers through getHandlerList. It is shared by every
     * instance of this event.
     */
    private static final HandlerList handlers = new HandlerList();

    private final Session session;
    private final Lang from;
    /**
     * Not final, so listeners can redirect the change.
     */
    private Lang to;

    public PlayerChangeLangMyEvent(Session session, Lang from, Lang to) {
        this.session = session;
        this.from = from;
        this.to = to;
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

    public Lang getFrom() {
        return from;
    }

    public Lang getTo() {
        return to;
    }

    public void setTo(Lang to) {
        this.to = to;
    }

}
