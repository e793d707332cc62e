/*
 * Version-dependent hooks that add an entity to its world list or remove it.
 */
package net.drasavel.bukkit.service.cases;

import net.drasavel.bukkit.api.VersionDependent;

import org.bukkit.entity.Entity;

@VersionDependent
public interface CaseNMS {
    void addEntityToWorldList(Entity entity);

    void removeEntityFromWorld(Entity entity);
}
