// Stand-in for Paper's server (host server): CraftPlayerProfile, a PlayerProfile over an authlib GameProfile.
package com.destroystokyo.paper.profile;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

public class CraftPlayerProfile implements PlayerProfile {
    private GameProfile profile;

    public CraftPlayerProfile(UUID id, String name) {
        this(new GameProfile(id, name));
    }

    public CraftPlayerProfile(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    private void replace(UUID id, String name) {
        GameProfile copy = new GameProfile(id, name);
        copy.getProperties().putAll(profile.getProperties());
        profile = copy;
    }

    @Override
    public String getName() {
        return profile.getName();
    }

    @Override
    public String setName(String name) {
        String old = profile.getName();
        replace(profile.getId(), name);
        return old;
    }

    @Override
    public UUID getId() {
        return profile.getId();
    }

    @Override
    public UUID setId(UUID uuid) {
        UUID old = profile.getId();
        replace(uuid, profile.getName());
        return old;
    }

    @Override
    public Set<ProfileProperty> getProperties() {
        Set<ProfileProperty> result = new LinkedHashSet<>();
        for (Property property : profile.getProperties().values()) {
            result.add(new ProfileProperty(property.getName(), property.getValue(), property.getSignature()));
        }
        return result;
    }

    @Override
    public boolean hasProperty(String property) {
        return profile.getProperties().containsKey(property);
    }

    @Override
    public void setProperty(ProfileProperty property) {
        profile.getProperties().removeAll(property.getName());
        profile.getProperties().put(property.getName(),
                new Property(property.getName(), property.getValue(), property.getSignature()));
    }

    @Override
    public void setProperties(Collection<ProfileProperty> properties) {
        properties.forEach(this::setProperty);
    }

    @Override
    public boolean removeProperty(String property) {
        return !profile.getProperties().removeAll(property).isEmpty();
    }

    @Override
    public void clearProperties() {
        profile.getProperties().clear();
    }

    @Override
    public boolean isComplete() {
        // A name of only spaces counts as complete here, while Paper treats a blank name as
        // incomplete.
        return profile.getId() != null && profile.getName() != null && !profile.getName().isEmpty();
    }

    @Override
    public boolean complete(boolean textures) {
        // Never looks anything up and only reports isComplete, unlike Paper, which fetches a
        // missing name, id or textures from Mojang's profile service.
        return isComplete();
    }
}
