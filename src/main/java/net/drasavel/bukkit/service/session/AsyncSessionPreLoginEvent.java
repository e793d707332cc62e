package net.drasavel.bukkit.service.session;

import java.net.InetAddress;
import java.util.UUID;

import net.drasavel.bukkit.api.Session;

import org.bukkit.event.HandlerList;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

/**
 * Carries the Session built during pre-login. It has its own HandlerList, so Bukkit only calls
 * listeners registered for this class, not those for AsyncPlayerPreLoginEvent.
 */
public class AsyncSessionPreLoginEvent extends AsyncPlayerPreLoginEvent {

    private static final HandlerList handlers = new HandlerList();

    /**
     * Built before the player object exists, so the session has no player attached yet.
     */
    private final Session session;

    /**
     * Called asynchronously before a player attempts to log in to the server.
     *
     * @param name      name of player trying to join
     * @param ipAddress address of the player trying to join
     * @param uniqueId  the uuid of the player trying to join
     * @param session   session
     */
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
