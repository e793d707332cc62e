// Stand-in for ProtocolLib (4.x API): a player profile (id, name, properties) wrapping authlib's GameProfile.
package com.comphenix.protocol.wrappers;

import com.google.common.collect.ForwardingMultimap;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.Collection;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class WrappedGameProfile {
    private final GameProfile handle;

    public WrappedGameProfile(UUID uuid, String name) {
        this(new GameProfile(uuid, name));
    }

    private WrappedGameProfile(GameProfile handle) {
        this.handle = handle;
    }

    /**
     * The player's live profile: property changes reach the player.
     */
    public static WrappedGameProfile fromPlayer(Player player) {
        return new WrappedGameProfile(((CraftPlayer) player).getProfile());
    }

    public GameProfile getHandle() {
        return handle;
    }

    public UUID getUUID() {
        return handle.getId();
    }

    public String getName() {
        return handle.getName();
    }

    /**
     * A copy of the properties whose put and removeAll also change the profile.
     */
    public Multimap<String, WrappedSignedProperty> getProperties() {
        Multimap<String, WrappedSignedProperty> copy = LinkedHashMultimap.create();
        handle.getProperties().forEach((key, property) -> copy.put(key,
                WrappedSignedProperty.fromValues(property.getName(), property.getValue(), property.getSignature())));
        // Other changes, such as remove, clear or putAll, touch only the copy, unlike ProtocolLib,
        // whose multimap is a live view of the profile's properties.
        return new ForwardingMultimap<>() {
            @Override
            protected Multimap<String, WrappedSignedProperty> delegate() {
                return copy;
            }

            @Override
            public boolean put(String key, WrappedSignedProperty value) {
                handle.getProperties().put(key, new Property(value.getName(), value.getValue(), value.getSignature()));
                return super.put(key, value);
            }

            @Override
            public Collection<WrappedSignedProperty> removeAll(Object key) {
                handle.getProperties().removeAll(key);
                return super.removeAll(key);
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WrappedGameProfile)) return false;
        WrappedGameProfile other = (WrappedGameProfile) o;
        return Objects.equals(getUUID(), other.getUUID()) && Objects.equals(getName(), other.getName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getUUID(), getName());
    }
}
