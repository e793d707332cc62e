package net.drasavel.bukkit.api.coins;

import java.util.function.Consumer;

import net.drasavel.bukkit.api.player.Session;

/**
 * Сервис для работы с монетками
 */
public interface CoinsService {

    /**
     * Добавить монеты игроку (может добавить отрицательное значение - отнять)
     * @param playerId - id игрока
     * @param coinsType - название типа монет
     * @param amount - количество
     */
    void addCoins(int playerId, String coinsType, int amount);


    /**
     * Отнять монеты
     * @param playerId - id игрока
     * @param coinsType - название типа монет
     * @param amount - количество
     */
    void takeCoins(int playerId, String coinsType, int amount);

    /**
     * Получить количество монет определенного типа у игрока
     * @param playerId - id игрока
     * @param coinsType - тип монет
     * @return - количество монет
     */
    int getCoins(int playerId, String coinsType);

    /**
     * Устанавливает количество монет
     * @param playerId - id игрока
     * @param coinsType - тип монет
     * @param amount - новое значение
     */
    void setCoins(int playerId, String coinsType, int amount);


    /**
     * Забрать монеты с подтверждением игрока
     */
    void takeCoinsWithConfirm(Session player, String coinsType, int amount, String message, Consumer<TakeCoinsResult> callback);

    /**
     *
     * @param id - id типа валюты
     * @return - строку с кодом локализации
     */
    String getCoinsNameById(int id);

    /**
     *
     * @param name - название типа валюты
     * @return - id валюты
     */
    int getCoinsIdByName(String name);
}
