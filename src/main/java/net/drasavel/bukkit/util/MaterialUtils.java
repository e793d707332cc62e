package net.drasavel.bukkit.util;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import net.drasavel.core.util.ProtocolVersion;
import net.minecraft.server.v1_16_R1.IRegistry;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_16_R1.util.CraftMagicNumbers;

/**
 * Materials by the names of 1.12 and of 1.13+, so the same code runs on both versions.
 */
public final class MaterialUtils {

    /**
     * Names from before 1.13 → names from 1.13 on, each for the item with data 0, e.g. WOOL is
     * white wool, BANNER a black banner and MAP a filled map.
     */
    private static final Map<String, String> RENAMED = Map.ofEntries(
            Map.entry("WOOL", "WHITE_WOOL"),
            Map.entry("SIGN", "OAK_SIGN"),
            Map.entry("SIGN_POST", "OAK_SIGN"),
            Map.entry("WALL_SIGN", "OAK_WALL_SIGN"),
            Map.entry("STORAGE_MINECART", "CHEST_MINECART"),
            Map.entry("EXPLOSIVE_MINECART", "TNT_MINECART"),
            Map.entry("SKULL_ITEM", "SKELETON_SKULL"),
            Map.entry("GOLD_PLATE", "LIGHT_WEIGHTED_PRESSURE_PLATE"),
            Map.entry("IRON_PLATE", "HEAVY_WEIGHTED_PRESSURE_PLATE"),
            Map.entry("STONE_PLATE", "STONE_PRESSURE_PLATE"),
            Map.entry("BOOK_AND_QUILL", "WRITABLE_BOOK"),
            Map.entry("PORTAL", "NETHER_PORTAL"),
            Map.entry("WOOD_AXE", "WOODEN_AXE"),
            Map.entry("GOLD_AXE", "GOLDEN_AXE"),
            Map.entry("INK_SACK", "INK_SAC"),
            Map.entry("GRASS", "GRASS_BLOCK"),
            Map.entry("EXP_BOTTLE", "EXPERIENCE_BOTTLE"),
            Map.entry("WORKBENCH", "CRAFTING_TABLE"),
            Map.entry("ENCHANTMENT_TABLE", "ENCHANTING_TABLE"),
            Map.entry("STEP", "SMOOTH_STONE_SLAB"),
            Map.entry("POTATO_ITEM", "POTATO"),
            Map.entry("CARROT_ITEM", "CARROT"),
            Map.entry("NETHER_BRICK", "NETHER_BRICKS"),
            Map.entry("MUSHROOM_SOUP", "MUSHROOM_STEW"),
            Map.entry("MONSTER_EGG", "PIG_SPAWN_EGG"),
            Map.entry("LEASH", "LEAD"),
            Map.entry("FIREWORK", "FIREWORK_ROCKET"),
            Map.entry("FIREBALL", "FIRE_CHARGE"),
            Map.entry("FENCE_GATE", "OAK_FENCE_GATE"),
            Map.entry("BED", "WHITE_BED"),
            Map.entry("BANNER", "BLACK_BANNER"),
            Map.entry("MAP", "FILLED_MAP"),
            Map.entry("MAGMA", "MAGMA_BLOCK"));

    private static Set<Material> allowStand;

    /**
     * Accepts both the old and the new name on either version; null when the server has no such
     * material.
     */
    public static Material getMaterial(String name) {
        if (BukkitUtils.BUKKIT_VERSION.isAfterOrEq(ProtocolVersion.MINECRAFT_1_13)) {
            return Material.getMaterial(RENAMED.getOrDefault(name, name));
        }
        Material material = Material.getMaterial(name);
        if (material == null) {
            for (Map.Entry<String, String> renamed : RENAMED.entrySet()) {
                // SIGN_POST is the placed block; the reverse lookup gives the SIGN item.
                if (renamed.getValue().equals(name) && !renamed.getKey().equals("SIGN_POST")) {
                    return Material.getMaterial(renamed.getKey());
                }
            }
        }
        return material;
    }

    /**
     * The material of a numeric item id of the running version (the item registry from 1.13 on).
     */
    public static Material getMaterial(int id) {
        if (BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_13)) {
            for (Material material : Material.values()) {
                if (material.getId() == id) {
                    return material;
                }
            }
            return null;
        }
        return CraftMagicNumbers.getMaterial(IRegistry.ITEM.fromId(id));
    }

    /**
     * The numeric id of the running version: before 1.13 the old id, from 1.13 on the block
     * registry id for blocks and the item registry id for other materials.
     */
    public static int getTypeId(Material material) {
        if (BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_13)) {
            return material.getId();
        }
        return material.isBlock()
                ? IRegistry.BLOCK.a(CraftMagicNumbers.getBlock(material))
                : IRegistry.ITEM.a(CraftMagicNumbers.getItem(material));
    }

    /**
     * A player can stand in a block that is not solid, e.g. air, grass or a sign.
     */
    public static boolean isPassable(Material material) {
        return !material.isSolid();
    }

    public static boolean isStairs(Material material) {
        return material.name().endsWith("_STAIRS");
    }

    /**
     * Axes only, e.g. IRON_AXE; a pickaxe does not count.
     */
    public static boolean isAxe(Material material) {
        return material.name().endsWith("_AXE");
    }

    /**
     * Solid blocks that do not hurt a player standing on them.
     */
    public static synchronized Set<Material> getAllowStand() {
        if (allowStand == null) {
            Set<Material> materials = EnumSet.noneOf(Material.class);
            for (Material material : Material.values()) {
                if (material.isBlock() && material.isSolid()) {
                    materials.add(material);
                }
            }
            materials.remove(Material.CACTUS);
            materials.remove(getMaterial("MAGMA"));
            allowStand = materials;
        }
        return allowStand;
    }

    private MaterialUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
