// Stand-in for the Bukkit API (host server): ItemFactory, makes item metas for materials.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public interface ItemFactory {
    ItemMeta getItemMeta(Material material);

    boolean isApplicable(ItemMeta meta, Material material);

    boolean equals(ItemMeta meta1, ItemMeta meta2);

    ItemMeta asMetaFor(ItemMeta meta, Material material);
}
