/*
 * Bukkit event raised when a client entity is unregistered. Its own static HandlerList is returned
 * by both getHandlerList and getHandlers, as Bukkit requires for each event class.
 */
package net.drasavel.bukkit.api;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class ClientEntityUnregisterEvent extends ClientEntityEvent {

    private static final HandlerList handlers = new HandlerList();

    public ClientEntityUnregisterEvent(ClientEntity clientEntity) {
        super(clientEntity);
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

}
