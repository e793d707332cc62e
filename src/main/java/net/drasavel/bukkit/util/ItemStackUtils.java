package net.drasavel.bukkit.util;

import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

import net.drasavel.bukkit.util.nbt.NBTCompoundWrapper;
import net.drasavel.core.util.ProtocolVersion;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class ItemStackUtils {

    public static boolean isNullOrAir(ItemStack item) {
        return item == null || item.getType() == Material.AIR;
    }

    /**
     * A stained glass pane of the colour with a blank name, e.g. as a menu filler.
     */
    public static ItemStack createColoredPane(DyeColor color) {
        ItemStack pane = BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_13)
                ? new ItemStack(MaterialUtils.getMaterial("STAINED_GLASS_PANE"), 1, color.getWoolData())
                : new ItemStack(MaterialUtils.getMaterial(color.name() + "_STAINED_GLASS_PANE"));
        return setText(pane, " ");
    }

    /**
     * A player head without a skin.
     */
    public static ItemStack createPlayerSkull() {
        return BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_13)
                ? new ItemStack(MaterialUtils.getMaterial("SKULL_ITEM"), 1, (short) 3)
                : new ItemStack(MaterialUtils.getMaterial("PLAYER_HEAD"));
    }

    /**
     * A player head with the skin of the base64 texture value.
     */
    public static ItemStack createSkinSkullByValue(String value) {
        return NMS.getManager().createSkinHead(value);
    }

    public static ItemStack createSkinSkullByPlayer(Player player) {
        ItemStack skull = createPlayerSkull();
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        meta.setOwningPlayer(player);
        skull.setItemMeta(meta);
        return skull;
    }

    public static ItemStack createBanner(List<Pattern> patterns) {
        ItemStack banner = new ItemStack(MaterialUtils.getMaterial("BANNER"));
        BannerMeta meta = (BannerMeta) banner.getItemMeta();
        meta.setPatterns(patterns);
        banner.setItemMeta(meta);
        return banner;
    }

    /**
     * Changes the item itself: the first line becomes its name, the other lines its lore.
     * Returns the same item.
     */
    public static ItemStack setText(ItemStack item, String text) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        List<String> lines = Arrays.asList(text.split("\n"));
        meta.setDisplayName(lines.isEmpty() ? "" : lines.get(0));
        meta.setLore(lines.size() > 1 ? lines.subList(1, lines.size()) : null);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Marks the item itself with an NBT tag named key (byte 1).
     */
    public static void setMetadata(ItemStack item, String key) {
        NBTCompoundWrapper tags = NMS.getNBT().getTags(item);
        tags.setByte(key, (byte) 1);
        item.setItemMeta(NMS.getNBT().setTag(item, tags).getItemMeta());
    }

    public static boolean hasMetadata(ItemStack item, String key) {
        return NMS.getNBT().hasTags(item) && NMS.getNBT().getTags(item).hasKey(key);
    }

    /**
     * Same type, data and meta; the amounts may differ.
     */
    public static boolean equalsIgnoreAmount(ItemStack first, ItemStack second) {
        return first.isSimilar(second);
    }

    /**
     * A copy whose tooltip hides enchantments, attributes and the other item flags.
     */
    public static ItemStack removeItemTags(ItemStack item) {
        ItemStack copy = item.clone();
        ItemMeta meta = copy.getItemMeta();
        if (meta != null) {
            meta.addItemFlags(ItemFlag.values());
            copy.setItemMeta(meta);
        }
        return copy;
    }

    /**
     * Reads an item in Bukkit's YAML form, e.g. "{==: org.bukkit.inventory.ItemStack, type: STONE}"
     * or the same as a block of lines.
     */
    @SneakyThrows
    public static ItemStack deserialize(String yaml) {
        YamlConfiguration configuration = new YamlConfiguration();
        configuration.loadFromString("item:\n  " + yaml.replace("\n", "\n  "));
        return configuration.getItemStack("item");
    }

    private ItemStackUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
