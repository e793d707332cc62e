// Stand-in for CraftBukkit 1.16.1 (host server): CraftItemFactory, picks the meta class a material takes.
package org.bukkit.craftbukkit.v1_16_R1.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;

public final class CraftItemFactory implements ItemFactory {
    private static final CraftItemFactory INSTANCE = new CraftItemFactory();

    private CraftItemFactory() {
    }

    public static CraftItemFactory instance() {
        return INSTANCE;
    }

    private static CraftMetaItem metaFor(Material material, CraftMetaItem meta) {
        String name = material.name();
        switch (material) {
            case AIR:
            case CAVE_AIR:
            case VOID_AIR:
                return null;
            case FIREWORK_ROCKET:
                return new CraftMetaFirework(meta);
            case POTION:
            case SPLASH_POTION:
            case LINGERING_POTION:
            case TIPPED_ARROW:
                return new CraftMetaPotion(meta);
            case WRITABLE_BOOK:
            case WRITTEN_BOOK:
                // WRITTEN_BOOK shares CraftMetaBook in this stub, whereas CraftBukkit gives signed
                // books their own subclass, CraftMetaBookSigned.
                return new CraftMetaBook(meta);
            case LEATHER_HELMET:
            case LEATHER_CHESTPLATE:
            case LEATHER_LEGGINGS:
            case LEATHER_BOOTS:
            case LEATHER_HORSE_ARMOR:
                return new CraftMetaLeatherArmor(meta);
            default:
                if (name.endsWith("_HEAD") || name.endsWith("_SKULL")) {
                    return new CraftMetaSkull(meta);
                }
                if (name.endsWith("_BANNER")) {
                    return new CraftMetaBanner(meta);
                }
                // Every other material gets a plain CraftMetaItem in this stub, while CraftBukkit
                // has further meta classes, such as those for enchanted books, filled maps and
                // spawn eggs.
                return new CraftMetaItem(meta);
        }
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        return metaFor(material, null);
    }

    @Override
    public boolean isApplicable(ItemMeta meta, Material material) {
        if (meta == null) {
            return false;
        }
        CraftMetaItem wanted = metaFor(material, null);
        return wanted != null && (meta.getClass() == CraftMetaItem.class || wanted.getClass() == meta.getClass());
    }

    @Override
    public boolean equals(ItemMeta meta1, ItemMeta meta2) {
        if (meta1 == meta2) {
            return true;
        }
        if (meta1 != null && meta2 != null) {
            return meta1.equals(meta2);
        }
        CraftMetaItem only = (CraftMetaItem) (meta1 != null ? meta1 : meta2);
        return only.isEmpty();
    }

    @Override
    public ItemMeta asMetaFor(ItemMeta meta, Material material) {
        return metaFor(material, (CraftMetaItem) meta);
    }
}
