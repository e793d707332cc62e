/*
 * Serves as the base Bukkit event carrying the client entity that the register, unregister and
 * refresh events concern.
 */
package net.drasavel.bukkit.api;

import org.bukkit.event.Event;

public abstract class ClientEntityEvent extends Event {

    protected final ClientEntity clientEntity;

    public ClientEntityEvent(ClientEntity clientEntity) {
        this.clientEntity = clientEntity;
    }

    public ClientEntity getClientEntity() {
        return clientEntity;
    }

}
