package net.drasavel.bukkit.api;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.YamlConfig;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.Yaml;

/**
 * YAML config that also keeps Bukkit values. A location is written as "world;x;y;z;yaw;pitch". An
 * item is written as a map (material, data, amount, name, lore, enchantments, flags; only material
 * and amount are always there) and is read from that map or from the one-line form
 * "material:data:amount:name:lore:enchantments", e.g. "diamond_sword:0:1:&cSword_of_light:Line_one|Line_two:sharpness-5".
 * In the one-line form "none" leaves a field empty, "_" stands for a space, "|" separates lore
 * lines and "," enchantments; trailing fields may be left out.
 */
public class BukkitConfig extends YamlConfig {

    static {
        // Every config (and every SQL text column read as an ItemStack) goes through these.
        YamlConfig.setValueAdapters(BukkitConfig::toYamlValue, value -> value);
        SQL.registerConverter(ItemStack.class, BukkitConfig::toItemStack, item -> new Yaml().dump(toYamlValue(item)));
    }

    public BukkitConfig(File file) {
        super(file);
    }

    public BukkitConfig(String yaml) {
        super(yaml);
    }

    /**
     * Like the core's getOrSet, but a stored value is read back as the type of an ItemStack or
     * Location default (or of a list of them).
     */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T getOrSet(String path, T def) {
        T value = super.getOrSet(path, def);
        if (def instanceof ItemStack) {
            return (T) getItemStack(path);
        }
        if (def instanceof Location) {
            return (T) getLocation(path);
        }
        if (def instanceof List && !((List<?>) def).isEmpty()) {
            Object first = ((List<?>) def).get(0);
            if (first instanceof ItemStack) {
                return (T) getItemStackList(path);
            }
            if (first instanceof Location) {
                return (T) getLocationList(path);
            }
        }
        return value;
    }

    /**
     * getOrSet for string lists, so that getOrSet(path, Collections.emptyList()) is a List of
     * String also where no target type tells the compiler so.
     */
    public List<String> getOrSet(String path, List<String> def) {
        return super.getOrSet(path, def);
    }

    /**
     * Null when the path is absent.
     */
    public Location getLocation(String path) {
        return readLocation(get(path));
    }

    /**
     * An empty list when the path does not hold a list.
     */
    public List<Location> getLocationList(String path) {
        List<?> list = getList(path);
        return list == null ? new ArrayList<>() : list.stream().map(BukkitConfig::readLocation).collect(Collectors.toList());
    }

    /**
     * Null when the path is absent or names an unknown material.
     */
    public ItemStack getItemStack(String path) {
        return readItemStack(get(path));
    }

    /**
     * An empty list when the path does not hold a list. An element that cannot be read is null.
     */
    public List<ItemStack> getItemStackList(String path) {
        List<ItemStack> items = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object value : list) {
                try {
                    items.add(readItemStack(value));
                } catch (RuntimeException e) {
                    items.add(null);
                }
            }
        }
        return items;
    }

    /**
     * "world;x;y;z;yaw;pitch", e.g. "world;10.5;64.0;-3.5;90.0;0.0".
     */
    public static String toString(Location location) {
        return (location.getWorld() == null ? "" : location.getWorld().getName()) + ";" + location.getX() + ";" + location.getY() + ";" + location.getZ()
                + ";" + location.getYaw() + ";" + location.getPitch();
    }

    /**
     * Reads what toString(Location) writes; yaw and pitch may be left out. The world is null when
     * it is not loaded.
     */
    public static Location toLocation(String text) {
        String[] parts = text.trim().split(";");
        return new Location(Bukkit.getWorld(parts[0]),
                Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]),
                parts.length > 4 ? Float.parseFloat(parts[4]) : 0, parts.length > 5 ? Float.parseFloat(parts[5]) : 0);
    }

    /**
     * An item as YAML text (its map, in block or flow style) or in the one-line form. Null for an
     * unknown material.
     */
    public static ItemStack toItemStack(String text) {
        return readItemStack(new Yaml().load(text));
    }

    private static Location readLocation(Object value) {
        return value == null || value instanceof Location ? (Location) value : toLocation(value.toString());
    }

    private static ItemStack readItemStack(Object value) {
        if (value == null || value instanceof ItemStack) {
            return (ItemStack) value;
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            Object lore = map.get("lore");
            Object enchantments = map.get("enchantments");
            return createItem(String.valueOf(map.get("material")),
                    map.containsKey("data") ? ((Number) map.get("data")).intValue() : 0,
                    map.containsKey("amount") ? ((Number) map.get("amount")).intValue() : 1,
                    map.get("name") == null ? null : String.valueOf(map.get("name")),
                    lore == null ? null : ((List<?>) lore).stream().map(String::valueOf).collect(Collectors.toList()),
                    enchantments == null ? new LinkedHashMap<>() : (Map<?, ?>) enchantments,
                    map.containsKey("flags") ? (List<?>) map.get("flags") : new ArrayList<>());
        }
        String[] fields = value.toString().trim().split(":");
        Map<String, Object> enchantments = new LinkedHashMap<>();
        if (field(fields, 5) != null) {
            for (String enchantment : field(fields, 5).split(",")) {
                String[] parts = enchantment.split("-");
                enchantments.put(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
            }
        }
        return createItem(fields[0],
                field(fields, 1) == null ? 0 : Integer.parseInt(field(fields, 1)),
                field(fields, 2) == null ? 1 : Integer.parseInt(field(fields, 2)),
                field(fields, 3) == null ? null : field(fields, 3).replace('_', ' '),
                field(fields, 4) == null ? null : Arrays.stream(field(fields, 4).split("\\|"))
                        .map(line -> line.replace('_', ' ')).collect(Collectors.toList()),
                enchantments, new ArrayList<>());
    }

    /**
     * Null for an absent field and for "none".
     */
    private static String field(String[] fields, int index) {
        return fields.length <= index || fields[index].isEmpty() || fields[index].equalsIgnoreCase("none") ? null : fields[index];
    }

    @SuppressWarnings("deprecation")
    private static ItemStack createItem(String materialName, int data, int amount, String name, List<String> lore,
                                        Map<?, ?> enchantments, List<?> flags) {
        Material material = MaterialUtils.getMaterial(materialName.toUpperCase(Locale.ROOT));
        if (material == null) {
            return null;
        }
        ItemStack item = new ItemStack(material, amount, (short) data);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        if (name != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        }
        if (lore != null) {
            meta.setLore(lore.stream().map(line -> ChatColor.translateAlternateColorCodes('&', line)).collect(Collectors.toList()));
        }
        enchantments.forEach((key, level) -> {
            String enchantmentName = String.valueOf(key);
            Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(enchantmentName.toLowerCase(Locale.ROOT)));
            if (enchantment == null) {
                // the old Bukkit names, e.g. DAMAGE_ALL
                enchantment = Enchantment.getByName(enchantmentName.toUpperCase(Locale.ROOT));
            }
            if (enchantment != null) {
                meta.addEnchant(enchantment, ((Number) level).intValue(), true);
            }
        });
        flags.forEach(flag -> meta.addItemFlags(ItemFlag.valueOf(String.valueOf(flag).toUpperCase(Locale.ROOT))));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The serializer of the core's YamlConfig: Bukkit values to plain YAML data.
     */
    @SuppressWarnings("deprecation")
    private static Object toYamlValue(Object value) {
        if (value instanceof Location) {
            return toString((Location) value);
        }
        if (!(value instanceof ItemStack)) {
            return value;
        }
        ItemStack item = (ItemStack) value;
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("material", item.getType().name());
        if (item.getDurability() != 0) {
            map.put("data", (int) item.getDurability());
        }
        map.put("amount", item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return map;
        }
        if (meta.hasDisplayName()) {
            map.put("name", meta.getDisplayName().replace('§', '&'));
        }
        if (meta.hasLore()) {
            map.put("lore", meta.getLore().stream().map(line -> line.replace('§', '&')).collect(Collectors.toList()));
        }
        if (meta.hasEnchants()) {
            Map<String, Object> enchantments = new LinkedHashMap<>();
            meta.getEnchants().forEach((enchantment, level) -> enchantments.put(enchantment.getKey().getKey(), level));
            map.put("enchantments", enchantments);
        }
        if (!meta.getItemFlags().isEmpty()) {
            map.put("flags", meta.getItemFlags().stream().map(ItemFlag::name).collect(Collectors.toList()));
        }
        return map;
    }
}
