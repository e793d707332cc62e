// Stand-in for the Bukkit API (host server): ItemStack, a material, an amount and optional meta.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

public class ItemStack implements Cloneable, ConfigurationSerializable {
    private Material type = Material.AIR;
    private int amount = 0;
    private ItemMeta meta;

    protected ItemStack() {
    }

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        if (damage != 0) {
            setDurability(damage);
        }
    }

    public ItemStack(ItemStack stack) {
        this.type = stack.getType();
        this.amount = stack.getAmount();
        if (stack.hasItemMeta()) {
            setItemMeta(stack.getItemMeta());
        }
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
        if (meta != null) {
            meta = Bukkit.getItemFactory().asMetaFor(meta, type);
        }
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public MaterialData getData() {
        return new MaterialData(type, (byte) getDurability());
    }

    public void setDurability(short durability) {
        ItemMeta itemMeta = getItemMeta();
        if (itemMeta instanceof Damageable) {
            ((Damageable) itemMeta).setDamage(durability);
            setItemMeta(itemMeta);
        }
    }

    public short getDurability() {
        return meta instanceof Damageable ? (short) ((Damageable) meta).getDamage() : 0;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (stack == this) {
            return true;
        }
        return type == stack.getType() && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || Bukkit.getItemFactory().equals(getItemMeta(), stack.getItemMeta()));
    }

    public boolean containsEnchantment(Enchantment ench) {
        return meta != null && meta.hasEnchant(ench);
    }

    public int getEnchantmentLevel(Enchantment ench) {
        return meta == null ? 0 : meta.getEnchantLevel(ench);
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta == null ? Map.of() : meta.getEnchants();
    }

    /**
     * Bukkit also throws when the enchantment's canEnchantItem rejects this stack, but this stub
     * checks only the level bounds.
     */
    public void addEnchantment(Enchantment ench, int level) {
        if (level < ench.getStartLevel() || level > ench.getMaxLevel()) {
            throw new IllegalArgumentException("Enchantment level is either too low or too high (given " + level
                    + ", bounds are " + ench.getStartLevel() + " to " + ench.getMaxLevel() + ")");
        }
        addUnsafeEnchantment(ench, level);
    }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
        ItemMeta itemMeta = getItemMeta();
        if (itemMeta != null) {
            itemMeta.addEnchant(ench, level, true);
            setItemMeta(itemMeta);
        }
    }

    public int removeEnchantment(Enchantment ench) {
        int level = getEnchantmentLevel(ench);
        if (level != 0) {
            ItemMeta itemMeta = getItemMeta();
            itemMeta.removeEnchant(ench);
            setItemMeta(itemMeta);
        }
        return level;
    }

    public ItemMeta getItemMeta() {
        return meta == null ? Bukkit.getItemFactory().getItemMeta(type) : meta.clone();
    }

    public boolean hasItemMeta() {
        return meta != null && !Bukkit.getItemFactory().equals(meta, null);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        if (!Bukkit.getItemFactory().isApplicable(itemMeta, type)) {
            return false;
        }
        meta = Bukkit.getItemFactory().asMetaFor(itemMeta, type);
        if (meta == itemMeta) {
            meta = itemMeta.clone();
        }
        return true;
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack itemStack = (ItemStack) super.clone();
            if (meta != null) {
                itemStack.meta = meta.clone();
            }
            return itemStack;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof ItemStack && amount == ((ItemStack) obj).getAmount() && isSimilar((ItemStack) obj);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, hasItemMeta() ? meta : null);
    }

    @Override
    public String toString() {
        StringBuilder toString = new StringBuilder("ItemStack{").append(type.name()).append(" x ").append(amount);
        if (hasItemMeta()) {
            toString.append(", ").append(meta);
        }
        return toString.append('}').toString();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        // The "v" entry is a fixed number here, whereas Bukkit writes the running server's data
        // version.
        result.put("v", 2566);
        result.put("type", type.name());
        if (amount != 1) {
            result.put("amount", amount);
        }
        if (hasItemMeta()) {
            result.put("meta", meta);
        }
        return result;
    }

    /**
     * This stub ignores the "v" entry, which Bukkit reads to resolve material names saved under an
     * older data version.
     */
    public static ItemStack deserialize(Map<String, Object> args) {
        Material type = Material.getMaterial((String) args.get("type"));
        if (type == null) {
            throw new IllegalArgumentException("Unknown material " + args.get("type"));
        }
        int amount = args.containsKey("amount") ? ((Number) args.get("amount")).intValue() : 1;
        ItemStack result = new ItemStack(type, amount);
        if (args.containsKey("damage")) {
            result.setDurability(((Number) args.get("damage")).shortValue());
        }
        Object raw = args.get("meta");
        if (raw instanceof ItemMeta) {
            result.setItemMeta((ItemMeta) raw);
        }
        return result;
    }
}
