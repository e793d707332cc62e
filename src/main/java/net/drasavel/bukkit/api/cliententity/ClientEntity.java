package net.drasavel.bukkit.api.cliententity;

import java.util.Collection;
import java.util.Collections;

import net.drasavel.bukkit.api.player.Session;

import org.bukkit.Location;

/**
 * Client Entity = любая сущность, которая видна игроку на сервере, но ее не видно другим,
 * ClientEntityService позволяет создавать такие сущности
 */
public interface ClientEntity {
    /**
     * То, что случится когда сущность увидит один из игроков
     *
     * @param session - сессия игрока, который видит сущность
     */
    void spawn(Session session);

    /**
     * То, что случится когда сущность перестанет видеть один из игроков
     *
     * @param session - сессия игрока, который ушел из видимости/или сущность отменена и теперь она не видна никому
     */
    void remove(Session session);

    /**
     * Местоположение сущности
     *
     * @return местоположение сущности
     */
    Location getLocation();

    /**
     * Максимальное расстояние, на котором эта сущность видна
     * Если значение < 0, то будет использоваться максимально допустимое
     *
     * @return - дистанция
     */
    default int getViewDistance() {
        // Negative means no own limit; the service then uses the maximum allowed distance.
        return -1;
    }

    /**
     * Empty, immutable set by default; override to expose the entity ids this entity uses.
     */
    default Collection<Integer> getEntityIds() {
        return Collections.emptySet();
    }

    /**
     * Does nothing by default.
     */
    default void onClick(ClientEntityUseEvent event) {

    }
}
