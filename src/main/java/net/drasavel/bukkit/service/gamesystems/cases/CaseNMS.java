/*
 * Version-dependent hooks that add an entity to a world's entity list or remove it from the world.
 */
package net.drasavel.bukkit.service.gamesystems.cases;

import net.drasavel.bukkit.api.VersionDependent;

import org.bukkit.entity.Entity;

@VersionDependent
public interface CaseNMS {
    void addEntityToWorldList(Entity entity);
    void removeEntityFromWorld(Entity entity);
}
