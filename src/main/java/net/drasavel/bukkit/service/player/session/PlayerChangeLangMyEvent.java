/*
 * Event describing a session's language change from one Lang to another. The from value is fixed,
 * while listeners can replace to through setTo. Like other Bukkit events it exposes a static
 * HandlerList shared by all instances.
 */
package net.drasavel.bukkit.service.player.session;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Lang;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerChangeLangMyEvent extends Event {

    private static final HandlerList handlers = new HandlerList();
    private final Session session;
    private final Lang from;
    /**
     * Not final, so listeners may change the target language.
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
