// Stand-in for CraftBukkit 1.16.1: the mapping of old (pre-1.13) material data to 1.16 materials.
package org.bukkit.craftbukkit.v1_16_R1.legacy;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

public final class CraftLegacy {
    private CraftLegacy() {
    }

    /** The host knows only 1.16 materials, so the data's material is already the modern one. */
    public static Material fromLegacy(MaterialData data, boolean itemPriority) {
        return data == null ? null : data.getItemType();
    }
}
