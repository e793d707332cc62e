package net.drasavel.core.api;

import java.util.Collection;

public interface BukkitServerService {

    /** Null when unknown. */
    BukkitServer getServer(String name);

    /** Null when unknown. */
    BukkitServer getServer(int id);

    Collection<BukkitServer> getServers();

    /** The canonical hub: "hub-1", else the first server whose name starts with "hub". */
    BukkitServer getHub();
}
