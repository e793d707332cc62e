// Stand-in for CraftBukkit 1.16.1 (host server): CraftMetaItem, the plain item meta (name, lore, enchantments, flags, damage).
package org.bukkit.craftbukkit.v1_16_R1.inventory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import net.minecraft.server.v1_16_R1.MojangsonParser;
import net.minecraft.server.v1_16_R1.NBTTagCompound;
import net.minecraft.server.v1_16_R1.NBTTagList;
import net.minecraft.server.v1_16_R1.NBTTagString;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.DelegateDeserialization;
import org.bukkit.configuration.serialization.SerializableAs;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.Damageable;

@DelegateDeserialization(CraftMetaItem.SerializableMeta.class)
public class CraftMetaItem implements Damageable {
    private String displayName;
    private String locName;
    private List<String> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchantments;
    private Set<ItemFlag> hideFlags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private int damage;
    private NBTTagCompound unhandledTags = new NBTTagCompound();

    CraftMetaItem(CraftMetaItem meta) {
        if (meta == null) {
            return;
        }
        unhandledTags = meta.unhandledTags.clone();
        displayName = meta.displayName;
        locName = meta.locName;
        lore = meta.lore == null ? null : new ArrayList<>(meta.lore);
        customModelData = meta.customModelData;
        enchantments = meta.enchantments == null ? null : new LinkedHashMap<>(meta.enchantments);
        hideFlags = EnumSet.copyOf(meta.hideFlags);
        unbreakable = meta.unbreakable;
        damage = meta.damage;
    }

    @SuppressWarnings("unchecked")
    CraftMetaItem(Map<String, Object> map) {
        displayName = (String) map.get("display-name");
        locName = (String) map.get("loc-name");
        if (map.get("lore") instanceof List) {
            lore = new ArrayList<>();
            ((List<Object>) map.get("lore")).forEach(line -> lore.add(String.valueOf(line)));
        }
        if (map.get("custom-model-data") instanceof Number) {
            customModelData = ((Number) map.get("custom-model-data")).intValue();
        }
        if (map.get("enchants") instanceof Map) {
            enchantments = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) map.get("enchants")).entrySet()) {
                Enchantment enchantment = Enchantment.getByName(entry.getKey());
                if (enchantment == null) {
                    enchantment = Enchantment.getByKey(NamespacedKey.minecraft(entry.getKey().toLowerCase()));
                }
                if (enchantment != null && entry.getValue() instanceof Number) {
                    enchantments.put(enchantment, ((Number) entry.getValue()).intValue());
                }
            }
        }
        if (map.get("ItemFlags") instanceof Iterable) {
            for (Object flag : (Iterable<Object>) map.get("ItemFlags")) {
                // An unknown flag name makes ItemFlag.valueOf throw IllegalArgumentException and
                // aborts the whole load in this stub, whereas CraftBukkit skips stored names that
                // no longer map to a flag.
                hideFlags.add(ItemFlag.valueOf(String.valueOf(flag)));
            }
        }
        unbreakable = Boolean.TRUE.equals(map.get("Unbreakable"));
        if (map.get("Damage") instanceof Number) {
            damage = ((Number) map.get("Damage")).intValue();
        }
        // The internal key holds the leftover tags as SNBT text parsed by MojangsonParser, whereas
        // CraftBukkit stores them as Base64 of compressed NBT, so an internal value written by one
        // cannot be read by the other.
        if (map.get("internal") instanceof String) {
            try {
                unhandledTags = MojangsonParser.parse((String) map.get("internal"));
            } catch (CommandSyntaxException e) {
                throw new IllegalArgumentException("Bad internal item data " + map.get("internal"), e);
            }
        }
    }

    /**
     * The text goes verbatim into a single text field, so § colour codes stay inside the string;
     * CraftBukkit's chat conversion turns them into styled component parts before writing the
     * JSON.
     */
    static String toJson(String text) {
        JsonObject object = new JsonObject();
        object.add("text", new JsonPrimitive(text));
        return object.toString();
    }

    static String fromJson(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonPrimitive()) {
                return element.getAsString();
            }
            if (element.isJsonObject() && element.getAsJsonObject().size() == 1 && element.getAsJsonObject().has("text")) {
                return element.getAsJsonObject().get("text").getAsString();
            }
        } catch (RuntimeException e) {
            return json;
        }
        return BaseComponent.toLegacyText(ComponentSerializer.parse(json));
    }

    /** Reads the item's NBT tag; keys no meta field takes stay as they are. */
    void readTag(NBTTagCompound tag) {
        unhandledTags = tag.clone();
        NBTTagCompound display = tag.getCompound("display");
        if (display.hasKeyOfType("Name", 8)) {
            displayName = fromJson(display.getString("Name"));
        }
        if (display.hasKeyOfType("LocName", 8)) {
            locName = display.getString("LocName");
        }
        if (display.hasKeyOfType("Lore", 9)) {
            NBTTagList list = display.getList("Lore", 8);
            lore = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                lore.add(fromJson(list.getString(i)));
            }
        }
        NBTTagList enchants = tag.getList("Enchantments", 10);
        for (int i = 0; i < enchants.size(); i++) {
            NBTTagCompound entry = enchants.getCompound(i);
            String id = entry.getString("id");
            Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(id.substring(id.indexOf(':') + 1)));
            if (enchantment != null) {
                if (enchantments == null) {
                    enchantments = new LinkedHashMap<>();
                }
                enchantments.put(enchantment, (int) entry.getShort("lvl"));
            }
        }
        int flags = tag.getInt("HideFlags");
        for (ItemFlag flag : ItemFlag.values()) {
            if ((flags & 1 << flag.ordinal()) != 0) {
                hideFlags.add(flag);
            }
        }
        unbreakable = tag.getBoolean("Unbreakable");
        damage = tag.getInt("Damage");
        if (tag.hasKeyOfType("CustomModelData", 99)) {
            customModelData = tag.getInt("CustomModelData");
        }
        for (String key : new String[] {"display", "Enchantments", "HideFlags", "Unbreakable", "Damage",
                "CustomModelData"}) {
            unhandledTags.remove(key);
        }
    }

    /** Writes this meta into an item's NBT tag. */
    void applyToItem(NBTTagCompound tag) {
        for (String key : unhandledTags.getKeys()) {
            tag.set(key, unhandledTags.get(key).clone());
        }
        if (displayName != null || locName != null || lore != null) {
            NBTTagCompound display = tag.getCompound("display");
            if (displayName != null) {
                display.setString("Name", toJson(displayName));
            }
            if (locName != null) {
                display.setString("LocName", locName);
            }
            if (lore != null) {
                NBTTagList list = new NBTTagList();
                lore.forEach(line -> list.add(NBTTagString.a(toJson(line))));
                display.set("Lore", list);
            }
            tag.set("display", display);
        }
        if (hasEnchants()) {
            NBTTagList list = new NBTTagList();
            enchantments.forEach((enchantment, level) -> {
                NBTTagCompound entry = new NBTTagCompound();
                entry.setString("id", enchantment.getKey().toString());
                entry.setShort("lvl", level.shortValue());
                list.add(entry);
            });
            tag.set("Enchantments", list);
        }
        if (!hideFlags.isEmpty()) {
            int flags = 0;
            for (ItemFlag flag : hideFlags) {
                flags |= 1 << flag.ordinal();
            }
            tag.setInt("HideFlags", flags);
        }
        if (unbreakable) {
            tag.setBoolean("Unbreakable", true);
        }
        if (damage != 0) {
            tag.setInt("Damage", damage);
        }
        if (customModelData != null) {
            tag.setInt("CustomModelData", customModelData);
        }
    }

    NBTTagCompound getUnhandledTags() {
        return unhandledTags;
    }

    String metaType() {
        return "UNSPECIFIC";
    }

    boolean isEmpty() {
        return displayName == null && locName == null && lore == null && customModelData == null
                && (enchantments == null || enchantments.isEmpty()) && hideFlags.isEmpty() && !unbreakable
                && damage == 0 && unhandledTags.isEmpty();
    }

    boolean equalsCommon(CraftMetaItem that) {
        return Objects.equals(displayName, that.displayName) && Objects.equals(locName, that.locName)
                && Objects.equals(lore, that.lore) && Objects.equals(customModelData, that.customModelData)
                && Objects.equals(enchantments == null || enchantments.isEmpty() ? null : enchantments,
                        that.enchantments == null || that.enchantments.isEmpty() ? null : that.enchantments)
                && hideFlags.equals(that.hideFlags) && unbreakable == that.unbreakable && damage == that.damage
                && unhandledTags.equals(that.unhandledTags);
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public boolean hasLocalizedName() {
        return locName != null && !locName.isEmpty();
    }

    @Override
    public String getLocalizedName() {
        return locName;
    }

    @Override
    public void setLocalizedName(String name) {
        locName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        }
        return customModelData;
    }

    @Override
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    @Override
    public boolean hasEnchants() {
        return enchantments != null && !enchantments.isEmpty();
    }

    @Override
    public boolean hasEnchant(Enchantment ench) {
        return hasEnchants() && enchantments.containsKey(ench);
    }

    @Override
    public int getEnchantLevel(Enchantment ench) {
        Integer level = hasEnchants() ? enchantments.get(ench) : null;
        return level == null ? 0 : level;
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return hasEnchants() ? new LinkedHashMap<>(enchantments) : Map.of();
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreRestrictions) {
        if (enchantments == null) {
            enchantments = new LinkedHashMap<>(4);
        }
        if (ignoreRestrictions || level >= ench.getStartLevel() && level <= ench.getMaxLevel()) {
            Integer old = enchantments.put(ench, level);
            return old == null || old != level;
        }
        return false;
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return hasEnchants() && enchantments.remove(ench) != null;
    }

    @Override
    public boolean hasConflictingEnchant(Enchantment ench) {
        if (hasEnchants()) {
            for (Enchantment enchant : enchantments.keySet()) {
                if (enchant.conflictsWith(ench)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        hideFlags.addAll(List.of(itemFlags));
    }

    @Override
    public void removeItemFlags(ItemFlag... itemFlags) {
        hideFlags.removeAll(List.of(itemFlags));
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return EnumSet.copyOf(hideFlags);
    }

    @Override
    public boolean hasItemFlag(ItemFlag flag) {
        return hideFlags.contains(flag);
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public boolean hasDamage() {
        return damage > 0;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public CraftMetaItem clone() {
        return new CraftMetaItem(this);
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("meta-type", metaType());
        if (displayName != null) {
            map.put("display-name", displayName);
        }
        if (locName != null) {
            map.put("loc-name", locName);
        }
        if (lore != null) {
            map.put("lore", new ArrayList<>(lore));
        }
        if (customModelData != null) {
            map.put("custom-model-data", customModelData);
        }
        if (hasEnchants()) {
            Map<String, Object> enchants = new LinkedHashMap<>();
            enchantments.forEach((enchantment, level) -> enchants.put(enchantment.getName(), level));
            map.put("enchants", enchants);
        }
        if (!hideFlags.isEmpty()) {
            List<String> flags = new ArrayList<>();
            hideFlags.forEach(flag -> flags.add(flag.name()));
            map.put("ItemFlags", flags);
        }
        if (unbreakable) {
            map.put("Unbreakable", true);
        }
        if (damage != 0) {
            map.put("Damage", damage);
        }
        if (!unhandledTags.isEmpty()) {
            map.put("internal", unhandledTags.toString());
        }
        return map;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CraftMetaItem && ((CraftMetaItem) obj).metaType().equals(metaType())
                && equalsCommon((CraftMetaItem) obj) && equalsSpecific((CraftMetaItem) obj);
    }

    boolean equalsSpecific(CraftMetaItem that) {
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, locName, lore, customModelData, hasEnchants() ? enchantments : null,
                hideFlags, unbreakable, damage, unhandledTags);
    }

    @Override
    public String toString() {
        return metaType() + "_META:" + serialize();
    }

    @SerializableAs("ItemMeta")
    public static final class SerializableMeta implements ConfigurationSerializable {
        private SerializableMeta() {
        }

        public static CraftMetaItem deserialize(Map<String, Object> map) {
            // A missing meta-type defaults to UNSPECIFIC here and any type not listed below falls
            // back to a plain CraftMetaItem, whereas CraftBukkit throws IllegalArgumentException
            // for a missing or unknown type.
            String type = String.valueOf(map.getOrDefault("meta-type", "UNSPECIFIC"));
            switch (type) {
                case "SKULL":
                    return new CraftMetaSkull(map);
                case "BANNER":
                    return new CraftMetaBanner(map);
                case "FIREWORK":
                    return new CraftMetaFirework(map);
                case "POTION":
                    return new CraftMetaPotion(map);
                case "BOOK":
                case "BOOK_SIGNED":
                    return new CraftMetaBook(map);
                case "LEATHER_ARMOR":
                    return new CraftMetaLeatherArmor(map);
                default:
                    return new CraftMetaItem(map);
            }
        }

        @Override
        public Map<String, Object> serialize() {
            throw new UnsupportedOperationException("Serialization is done by the meta itself");
        }
    }
}
