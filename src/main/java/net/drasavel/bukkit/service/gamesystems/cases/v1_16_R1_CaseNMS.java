/*
 * Adds or removes an entity in the server world's id-keyed entity map, written against the
 * v1_16_R1 server internals. The Spring profile makes this implementation active only under that
 * version. Only that map is changed; the entity is not otherwise spawned or despawned.
 */
package net.drasavel.bukkit.service.gamesystems.cases;

import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile("v1_16_R1")
@Component
public class v1_16_R1_CaseNMS implements CaseNMS {

    @Override
    public void addEntityToWorldList(Entity entity) {
        net.minecraft.server.v1_16_R1.Entity handle = ((CraftEntity) entity).getHandle();
        ((CraftWorld) entity.getWorld()).getHandle().entitiesById.put(handle.getId(), handle);
    }

    @Override
    public void removeEntityFromWorld(Entity entity) {
        net.minecraft.server.v1_16_R1.Entity handle = ((CraftEntity) entity).getHandle();
        ((CraftWorld)  entity.getWorld()).getHandle().entitiesById.remove(handle.getId());
    }
}
