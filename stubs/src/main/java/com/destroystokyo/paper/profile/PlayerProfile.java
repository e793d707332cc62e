// Stand-in for Paper's API (host server): PlayerProfile, a player's name, UUID and properties (skin).
package com.destroystokyo.paper.profile;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

public interface PlayerProfile {
    String getName();

    String setName(String name);

    UUID getId();

    UUID setId(UUID uuid);

    Set<ProfileProperty> getProperties();

    boolean hasProperty(String property);

    void setProperty(ProfileProperty property);

    void setProperties(Collection<ProfileProperty> properties);

    boolean removeProperty(String property);

    void clearProperties();

    boolean isComplete();

    boolean complete(boolean textures);
}
