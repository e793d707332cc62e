/*
 * Bukkit event carrying a ClientEntity with its own static HandlerList; getHandlerList and
 * getHandlers return that same instance, which Bukkit needs to register and call listeners.
 */
package net.drasavel.bukkit.api.cliententity;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class ClientEntityRefreshEvent extends ClientEntityEvent {
    private static final HandlerList handlers = new HandlerList();

    public ClientEntityRefreshEvent(ClientEntity clientEntity) {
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
