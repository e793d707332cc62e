package net.drasavel.core.api;

public interface StatisticService {

    /** Drops the player's cached statistic values. */
    void removeCache(int playerId);
}
