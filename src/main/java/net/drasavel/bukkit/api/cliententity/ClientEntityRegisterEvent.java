/*
 * Bukkit event holding a ClientEntity, with a static HandlerList of its own so its listeners stay
 * apart from other ClientEntityEvent subclasses; both handler getters return it.
 */
package net.drasavel.bukkit.api.cliententity;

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
