/*
 * Pre-login event that carries the Session built by SessionListener. It keeps its own static
 * HandlerList, as Bukkit requires per event class, so listeners of the parent pre-login event do
 * not receive it.
 */
package net.drasavel.bukkit.service.player.session;

import java.net.InetAddress;
import java.util.UUID;

import net.drasavel.bukkit.api.player.Session;

import org.bukkit.event.HandlerList;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class AsyncSessionPreLoginEvent extends AsyncPlayerPreLoginEvent {

    private static final HandlerList handlers = new HandlerList();
    private final Session session;

    public AsyncSessionPreLoginEvent(String name, InetAddress ipAddress, UUID uniqueId, Session session) {
        super(name, ipAddress, uniqueId);
        this.session = session;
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
}
