// Stand-in for CraftBukkit 1.16.1 (host server): EntityMetadataStore, entities' metadata keyed "uuid:key".
package org.bukkit.craftbukkit.v1_16_R1.metadata;

import org.bukkit.entity.Entity;
import org.bukkit.metadata.MetadataStore;
import org.bukkit.metadata.MetadataStoreBase;

public class EntityMetadataStore extends MetadataStoreBase<Entity> implements MetadataStore<Entity> {
    @Override
    protected String disambiguate(Entity entity, String metadataKey) {
        return entity.getUniqueId().toString() + ":" + metadataKey;
    }
}
