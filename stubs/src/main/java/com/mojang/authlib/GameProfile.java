// Stand-in for Mojang authlib: a player's profile (id, name and properties such as the skin).
package com.mojang.authlib;

import com.mojang.authlib.properties.PropertyMap;

import java.util.Objects;
import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;
    private final PropertyMap properties = new PropertyMap();

    public GameProfile(UUID id, String name) {
        // A name of only spaces passes this check here, while authlib treats it as blank and
        // throws.
        if (id == null && (name == null || name.isEmpty())) throw new IllegalArgumentException("Name and ID cannot both be blank");
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PropertyMap getProperties() {
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GameProfile && Objects.equals(id, ((GameProfile) o).id) && Objects.equals(name, ((GameProfile) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "GameProfile{id=" + id + ", name=" + name + ", properties=" + properties + '}';
    }
}
