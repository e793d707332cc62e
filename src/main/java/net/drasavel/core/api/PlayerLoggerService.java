package net.drasavel.core.api;

public interface PlayerLoggerService {

    /** Adds an entry to the player's log; returns at once, the write runs asynchronously. */
    void log(int playerId, String info);
}
