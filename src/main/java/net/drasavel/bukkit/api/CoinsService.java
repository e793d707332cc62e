/*
 * Keeps per-player balances keyed by player id and currency type, with a confirmed take that
 * reports through a TakeCoinsResult callback and a mapping between currency ids and names.
 */
package net.drasavel.bukkit.api;

import java.util.function.Consumer;

public interface CoinsService {

    void addCoins(int playerId, String type, int amount);

    void takeCoins(int playerId, String type, int amount);

    int getCoins(int playerId, String type);

    void setCoins(int playerId, String type, int amount);

    void takeCoinsWithConfirm(Session session, String type, int amount, String question, Consumer<TakeCoinsResult> callback);

    String getCoinsNameById(int id);

    int getCoinsIdByName(String name);

}
