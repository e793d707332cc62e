/*
 * Maps each potion bottle kind to its item Material, which MaterialUtils resolves by name once
 * when the enum loads.
 */
package net.drasavel.bukkit.service.utils.potions;

import net.drasavel.bukkit.util.MaterialUtils;

import org.bukkit.Material;

public enum PotionBottleType {
    NORMAL(MaterialUtils.getMaterial("POTION")), SPLASH(MaterialUtils.getMaterial("SPLASH_POTION")), LINGERING(MaterialUtils.getMaterial("LINGERING_POTION"));

    private final Material material;

    PotionBottleType(Material mat) {
        this.material = mat;
    }

    public Material getMaterial() {
        return material;
    }
}
