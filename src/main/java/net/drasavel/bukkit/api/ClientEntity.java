/*
 * Defines an entity that exists only on chosen clients and is spawned and removed for each
 * session. The defaults are view distance -1, no entity ids and a click handler that does nothing.
 */
package net.drasavel.bukkit.api;

import java.util.Collection;
import java.util.Collections;

import org.bukkit.Location;

public interface ClientEntity {

    void spawn(Session session);

    void remove(Session session);

    Location getLocation();

    default int getViewDistance() {
        return -1;
    }

    default Collection<Integer> getEntityIds() {
        return Collections.emptySet();
    }

    default void onClick(ClientEntityUseEvent event) {
    }
}
