// Stand-in for CraftBukkit 1.16.1 (host server): CraftOfflinePlayer, a player known by name or UUID who is not online.
package org.bukkit.craftbukkit.v1_16_R1;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class CraftOfflinePlayer implements OfflinePlayer {
    private final CraftServer server;
    private final UUID uuid;
    private final String name;

    public CraftOfflinePlayer(CraftServer server, UUID uuid, String name) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
    }

    @Override
    public String getName() {
        Player player = getPlayer();
        return player != null ? player.getName() : name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public Player getPlayer() {
        return server.getPlayer(uuid);
    }

    @Override
    public long getFirstPlayed() {
        Player player = getPlayer();
        // Gives 0 while offline here, while CraftBukkit reads the time from the saved player data.
        return player != null ? player.getFirstPlayed() : 0;
    }

    @Override
    public boolean isOp() {
        // False without a name in this stub, while CraftBukkit checks the ops list by profile.
        return name != null && server.isOperator(name);
    }

    @Override
    public void setOp(boolean value) {
        if (name != null) {
            server.setOperator(name, value);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OfflinePlayer && Objects.equals(uuid, ((OfflinePlayer) obj).getUniqueId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uuid);
    }

    @Override
    public String toString() {
        return "CraftOfflinePlayer[UUID=" + uuid + "]";
    }
}
