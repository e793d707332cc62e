// Stand-in for the Bukkit API (host server): OfflinePlayer, a player known by name and UUID.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.permissions.ServerOperator;

public interface OfflinePlayer extends ServerOperator {
    String getName();

    UUID getUniqueId();

    boolean isOnline();

    Player getPlayer();

    long getFirstPlayed();
}
