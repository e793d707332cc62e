package net.drasavel.core.api;

public interface LastServerService {

    /** Id of the server the player was on last, or -1 when unknown. Blocking. */
    int getLastServer(int playerId);
}
