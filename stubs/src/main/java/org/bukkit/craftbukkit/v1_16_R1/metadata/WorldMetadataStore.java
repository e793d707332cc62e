// Stand-in for CraftBukkit 1.16.1 (host server): WorldMetadataStore, worlds' metadata keyed "uid:key".
package org.bukkit.craftbukkit.v1_16_R1.metadata;

import org.bukkit.World;
import org.bukkit.metadata.MetadataStore;
import org.bukkit.metadata.MetadataStoreBase;

public class WorldMetadataStore extends MetadataStoreBase<World> implements MetadataStore<World> {
    @Override
    protected String disambiguate(World world, String metadataKey) {
        return world.getUID().toString() + ":" + metadataKey;
    }
}
