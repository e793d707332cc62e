/*
 * Bukkit event reporting that a player's balance in one named currency changed, carrying both the
 * old and the new amount.
 */
package net.drasavel.bukkit.api;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CoinsChangeEvent extends Event {

    private static final HandlerList handlerList = new HandlerList();
    private final int playerId;
    private final int oldBalance;
    private final int newBalance;
    private final String coinsName;

    /**
     * The parameter order differs from the field order: old balance, then new balance, player id
     * and currency name, so callers must pass values in that order.
     */
    public CoinsChangeEvent(int oldBalance, int newBalance, int playerId, String coinsName) {
        this.oldBalance = oldBalance;
        this.newBalance = newBalance;
        this.playerId = playerId;
        this.coinsName = coinsName;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    public HandlerList getHandlers() {
        return handlerList;
    }

    public int getOldCoins() {
        return oldBalance;
    }

    public int getNewCoins() {
        return newBalance;
    }

    public int getPlayerId() {
        return playerId;
    }

    public String getCoinsName() {
        return coinsName;
    }

}
