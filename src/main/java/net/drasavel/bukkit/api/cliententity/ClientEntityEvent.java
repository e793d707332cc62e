/*
 * Abstract Bukkit event base that stores the ClientEntity an event concerns; each subclass
 * supplies its own handler list.
 */
package net.drasavel.bukkit.api.cliententity;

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
