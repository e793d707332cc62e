// Stand-in for the Bukkit API (host server): PotionMeta, a potion's custom effects and colour.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.Color;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface PotionMeta extends ItemMeta {
    boolean hasCustomEffects();

    List<PotionEffect> getCustomEffects();

    boolean addCustomEffect(PotionEffect effect, boolean overwrite);

    boolean removeCustomEffect(PotionEffectType type);

    boolean hasCustomEffect(PotionEffectType type);

    boolean clearCustomEffects();

    boolean hasColor();

    Color getColor();

    void setColor(Color color);

    @Override
    PotionMeta clone();
}
