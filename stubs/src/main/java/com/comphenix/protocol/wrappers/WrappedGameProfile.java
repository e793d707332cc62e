// Stand-in for ProtocolLib (4.x API): a player profile (id and name) in a packet.
package com.comphenix.protocol.wrappers;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.entity.Player;

public class WrappedGameProfile {
    private final UUID uuid;
    private final String name;

    public WrappedGameProfile(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public static WrappedGameProfile fromPlayer(Player player) {
        return new WrappedGameProfile(player.getUniqueId(), player.getName());
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WrappedGameProfile)) return false;
        WrappedGameProfile other = (WrappedGameProfile) o;
        return Objects.equals(uuid, other.uuid) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, name);
    }
}
