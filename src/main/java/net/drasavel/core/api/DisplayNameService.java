package net.drasavel.core.api;

import java.util.Collection;
import java.util.Map;

/**
 * Display names: the prefix of the player's best prefix group followed by the name. Blocking.
 */
public interface DisplayNameService {

    /** Null for an unknown player. */
    String getDisplayName(int playerId);

    /** One entry per id; unknown ids map to null. */
    Map<Integer, String> getDisplayNames(Collection<Integer> ids);
}
