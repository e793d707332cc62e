// Stand-in for the Bukkit API (host server): EnchantmentWrapper, a plain enchantment known by key, name and top level.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

public class EnchantmentWrapper extends Enchantment {
    private final String name;
    private final int maxLevel;

    /**
     * Unlike Bukkit's wrapper, this registers a new enchantment of top level 1, so a key already
     * taken throws.
     */
    public EnchantmentWrapper(String name) {
        this(name, name.toUpperCase(java.util.Locale.ROOT), 1);
    }

    EnchantmentWrapper(String key, String name, int maxLevel) {
        super(NamespacedKey.minecraft(key));
        this.name = name;
        this.maxLevel = maxLevel;
        registerEnchantment(this);
    }

    public Enchantment getEnchantment() {
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getMaxLevel() {
        return maxLevel;
    }

    @Override
    public int getStartLevel() {
        return 1;
    }

    @Override
    public boolean isTreasure() {
        return getKey().getKey().endsWith("_curse") || name.equals("MENDING") || name.equals("FROST_WALKER")
                || name.equals("SOUL_SPEED");
    }

    @Override
    public boolean isCursed() {
        return getKey().getKey().endsWith("_curse");
    }

    @Override
    public boolean conflictsWith(Enchantment other) {
        return other.equals(this);
    }

    @Override
    public boolean canEnchantItem(ItemStack item) {
        return item != null;
    }
}
