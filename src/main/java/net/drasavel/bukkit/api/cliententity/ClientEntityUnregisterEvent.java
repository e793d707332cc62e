/*
 * Bukkit event holding a ClientEntity; its private static HandlerList keeps its listeners apart
 * from the refresh and register events, and both handler getters return it.
 */
package net.drasavel.bukkit.api.cliententity;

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
