// Stand-in for CraftBukkit 1.16.1 (host server): PlayerMetadataStore, players' metadata keyed "uuid:key".
package org.bukkit.craftbukkit.v1_16_R1.metadata;

import org.bukkit.OfflinePlayer;
import org.bukkit.metadata.MetadataStore;
import org.bukkit.metadata.MetadataStoreBase;

public class PlayerMetadataStore extends MetadataStoreBase<OfflinePlayer> implements MetadataStore<OfflinePlayer> {
    @Override
    protected String disambiguate(OfflinePlayer player, String metadataKey) {
        // Keyed by UUID here; CraftBukkit keys player metadata by lower-cased name.
        return player.getUniqueId().toString() + ":" + metadataKey;
    }
}
