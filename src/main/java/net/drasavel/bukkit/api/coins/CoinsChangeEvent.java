/*
 * Bukkit event reporting a coin balance change for one player id and one coin type name, carrying
 * both the old and new balance.
 */
package net.drasavel.bukkit.api.coins;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CoinsChangeEvent extends Event {

    private static final HandlerList handlerList = new HandlerList();

    private final int playerId;
    private final int oldBalance;
    private final int newBalance;
    private final String coinsName;

    /**
     * Argument order is old balance, new balance, player id, then coin name, which differs from
     * the field order; since the first three are all ints, a swapped call still compiles.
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

    @Override
    public HandlerList getHandlers() {
        return handlerList;
    }

    /**
     * Returns the balance before the change; the difference from getNewCoins gives the change,
     * e.g. 100 to 70 is a loss of 30.
     */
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
