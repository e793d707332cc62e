package net.drasavel.bukkit.api.cliententity;

import java.util.Collection;

import net.drasavel.bukkit.api.player.Session;

/**
 * getViewDistance resolves the effective distance in blocks, applying the rule that a negative
 * ClientEntity.getViewDistance means the maximum allowed.
 */
public interface ClientEntityService {
    /**
     * Зарегистрировать новую ClientEntity
     * @param clientEntity Клиентская сущность
     */
    void registerClientEntity(ClientEntity clientEntity);

    /**
     * Отменить регистрацию и удалить Клиентскую сущность из видимости всех игроков
     * @param clientEntity Клиентская сущность
     */
    void unregisterClientEntity(ClientEntity clientEntity);

    /**
     * Возвращает список всех видимых данному игроку клиентских сущностей
     * @param session сессия интересующего игрока
     * @return коллекция клиентских сущностей
     */
    Collection<ClientEntity> getView(Session session);

    /**
     * Возвращает дистанцию, на которой видно клиентскую сущность
     * @param clientEntity клиентская сущность
     * @return дистанция в блоках
     */
    int getViewDistance(ClientEntity clientEntity);

    /**
     * Вызвать при обновлении какой-нибудь сущности, чтобы она обновилась у игроков
     */
    void refreshClientEntity(ClientEntity clientEntity);

    /**
     * Unfiltered counterpart of the typed lookup below, which narrows to one ClientEntity
     * subclass.
     */
    Collection<ClientEntity> getClientEntities();

    <T extends ClientEntity> Collection<T> getClientEntities(Class<T> entityType);

    <T extends ClientEntity> T getClientEntityById(int id, Class<T> clientEntityClass);
}
