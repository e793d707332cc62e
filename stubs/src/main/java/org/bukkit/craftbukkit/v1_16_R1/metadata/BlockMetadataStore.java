// Stand-in for CraftBukkit 1.16.1 (host server): BlockMetadataStore, blocks' metadata keyed "world:x:y:z:key".
package org.bukkit.craftbukkit.v1_16_R1.metadata;

import org.bukkit.block.Block;
import org.bukkit.metadata.MetadataStore;
import org.bukkit.metadata.MetadataStoreBase;

public class BlockMetadataStore extends MetadataStoreBase<Block> implements MetadataStore<Block> {
    @Override
    protected String disambiguate(Block block, String metadataKey) {
        // Keys include the world UID; CraftBukkit keeps one store per world and rejects blocks
        // from other worlds.
        return block.getWorld().getUID() + ":" + block.getX() + ":" + block.getY() + ":" + block.getZ() + ":"
                + metadataKey;
    }
}
