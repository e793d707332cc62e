/*
 * Bukkit event raised when a client entity is registered. Its own static HandlerList is returned
 * by both getHandlerList and getHandlers, as Bukkit requires for each event class.
 */
package net.drasavel.bukkit.api;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class ClientEntityRegisterEvent extends ClientEntityEvent {

    private static final HandlerList handlers = new HandlerList();

    public ClientEntityRegisterEvent(ClientEntity clientEntity) {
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
