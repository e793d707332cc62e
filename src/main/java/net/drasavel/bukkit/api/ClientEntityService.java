/*
 * Acts as a registry of client entities that registers, unregisters and refreshes them. It also
 * reports which entities each session sees and their view distances, and looks entities up by type
 * or by id.
 */
package net.drasavel.bukkit.api;

import java.util.Collection;

public interface ClientEntityService {

    void registerClientEntity(ClientEntity clientEntity);

    void unregisterClientEntity(ClientEntity clientEntity);

    Collection<ClientEntity> getView(Session session);

    int getViewDistance(ClientEntity clientEntity);

    void refreshClientEntity(ClientEntity clientEntity);

    Collection<ClientEntity> getClientEntities();

    <T extends ClientEntity> Collection<T> getClientEntities(Class<T> type);

    <T extends ClientEntity> T getClientEntityById(int id, Class<T> type);

}
