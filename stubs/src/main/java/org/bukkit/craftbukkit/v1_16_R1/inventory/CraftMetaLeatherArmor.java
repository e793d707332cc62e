// Stand-in for CraftBukkit 1.16.1 (host server): CraftMetaLeatherArmor, dyed leather's colour.
package org.bukkit.craftbukkit.v1_16_R1.inventory;

import net.minecraft.server.v1_16_R1.NBTTagCompound;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Color;
import org.bukkit.configuration.serialization.DelegateDeserialization;
import org.bukkit.inventory.meta.LeatherArmorMeta;

@DelegateDeserialization(CraftMetaItem.SerializableMeta.class)
public class CraftMetaLeatherArmor extends CraftMetaItem implements LeatherArmorMeta {
    static final Color DEFAULT_LEATHER_COLOR = Color.fromRGB(0xA06540);
    private Color color = DEFAULT_LEATHER_COLOR;

    CraftMetaLeatherArmor(CraftMetaItem meta) {
        super(meta);
        if (meta instanceof CraftMetaLeatherArmor) {
            color = ((CraftMetaLeatherArmor) meta).color;
        }
    }

    CraftMetaLeatherArmor(Map<String, Object> map) {
        super(map);
        if (map.get("color") instanceof Number) {
            color = Color.fromRGB(((Number) map.get("color")).intValue());
        }
    }

    @Override
    String metaType() {
        return "LEATHER_ARMOR";
    }

    @Override
    boolean isEmpty() {
        return super.isEmpty() && DEFAULT_LEATHER_COLOR.equals(color);
    }

    @Override
    boolean equalsSpecific(CraftMetaItem that) {
        return Objects.equals(color, ((CraftMetaLeatherArmor) that).color);
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color == null ? DEFAULT_LEATHER_COLOR : color;
    }

    @Override
    public CraftMetaLeatherArmor clone() {
        return new CraftMetaLeatherArmor(this);
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (!DEFAULT_LEATHER_COLOR.equals(color)) {
            // The colour is stored as a plain RGB int here, whereas CraftBukkit puts the Color
            // object itself under this key.
            map.put("color", color.asRGB());
        }
        return map;
    }

    @Override
    void readTag(NBTTagCompound tag) {
        super.readTag(tag);
        NBTTagCompound display = tag.getCompound("display");
        if (display.hasKeyOfType("color", 99)) {
            color = Color.fromRGB(display.getInt("color") & 0xFFFFFF);
        }
    }

    @Override
    void applyToItem(NBTTagCompound tag) {
        super.applyToItem(tag);
        if (!DEFAULT_LEATHER_COLOR.equals(color)) {
            NBTTagCompound display = tag.getCompound("display");
            display.setInt("color", color.asRGB());
            tag.set("display", display);
        }
    }
}
