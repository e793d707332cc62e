// Stand-in for CraftBukkit 1.16.1 (host server): CraftMetaPotion, a potion's custom effects and colour.
package org.bukkit.craftbukkit.v1_16_R1.inventory;

import net.minecraft.server.v1_16_R1.NBTTagCompound;
import net.minecraft.server.v1_16_R1.NBTTagList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Color;
import org.bukkit.configuration.serialization.DelegateDeserialization;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

@DelegateDeserialization(CraftMetaItem.SerializableMeta.class)
public class CraftMetaPotion extends CraftMetaItem implements PotionMeta {
    private List<PotionEffect> customEffects = new ArrayList<>();
    private Color color;

    CraftMetaPotion(CraftMetaItem meta) {
        super(meta);
        if (meta instanceof CraftMetaPotion) {
            customEffects = new ArrayList<>(((CraftMetaPotion) meta).customEffects);
            color = ((CraftMetaPotion) meta).color;
        }
    }

    CraftMetaPotion(Map<String, Object> map) {
        super(map);
        if (map.get("custom-effects") instanceof List) {
            for (Object effect : (List<?>) map.get("custom-effects")) {
                if (effect instanceof PotionEffect) {
                    customEffects.add((PotionEffect) effect);
                }
            }
        }
        if (map.get("custom-color") instanceof Number) {
            color = Color.fromRGB(((Number) map.get("custom-color")).intValue());
        }
    }

    @Override
    String metaType() {
        return "POTION";
    }

    @Override
    boolean isEmpty() {
        return super.isEmpty() && customEffects.isEmpty() && color == null;
    }

    @Override
    boolean equalsSpecific(CraftMetaItem that) {
        return customEffects.equals(((CraftMetaPotion) that).customEffects)
                && Objects.equals(color, ((CraftMetaPotion) that).color);
    }

    @Override
    public boolean hasCustomEffects() {
        return !customEffects.isEmpty();
    }

    @Override
    public List<PotionEffect> getCustomEffects() {
        return new ArrayList<>(customEffects);
    }

    @Override
    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        for (int i = 0; i < customEffects.size(); i++) {
            if (customEffects.get(i).getType().equals(effect.getType())) {
                if (!overwrite) {
                    return false;
                }
                // Replaces the effect and returns true even when the old one has the same
                // amplifier, duration and ambient flag; CraftBukkit returns false and keeps the
                // old effect in that case.
                customEffects.set(i, effect);
                return true;
            }
        }
        customEffects.add(effect);
        return true;
    }

    @Override
    public boolean removeCustomEffect(PotionEffectType type) {
        return customEffects.removeIf(effect -> effect.getType().equals(type));
    }

    @Override
    public boolean hasCustomEffect(PotionEffectType type) {
        return customEffects.stream().anyMatch(effect -> effect.getType().equals(type));
    }

    @Override
    public boolean clearCustomEffects() {
        boolean changed = !customEffects.isEmpty();
        customEffects.clear();
        return changed;
    }

    @Override
    public boolean hasColor() {
        return color != null;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public CraftMetaPotion clone() {
        return new CraftMetaPotion(this);
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (!customEffects.isEmpty()) {
            map.put("custom-effects", new ArrayList<>(customEffects));
        }
        if (color != null) {
            // Stored as an RGB int here, whereas CraftBukkit stores the Color object under
            // custom-color.
            map.put("custom-color", color.asRGB());
        }
        return map;
    }

    @Override
    void readTag(NBTTagCompound tag) {
        super.readTag(tag);
        NBTTagList list = tag.getList("CustomPotionEffects", 10);
        for (int i = 0; i < list.size(); i++) {
            NBTTagCompound entry = list.getCompound(i);
            PotionEffectType type = PotionEffectType.getById(entry.getByte("Id") & 0xFF);
            if (type != null) {
                customEffects.add(new PotionEffect(type, entry.getInt("Duration"), entry.getByte("Amplifier"),
                        entry.getBoolean("Ambient"), !entry.hasKey("ShowParticles") || entry.getBoolean("ShowParticles"),
                        !entry.hasKey("ShowIcon") || entry.getBoolean("ShowIcon")));
            }
        }
        if (tag.hasKeyOfType("CustomPotionColor", 99)) {
            color = Color.fromRGB(tag.getInt("CustomPotionColor") & 0xFFFFFF);
        }
        // No field takes the base potion type under the Potion key, unlike CraftBukkit's base
        // potion data, so that key stays among the unhandled tags and is copied back unchanged.
        getUnhandledTags().remove("CustomPotionEffects");
        getUnhandledTags().remove("CustomPotionColor");
    }

    @Override
    void applyToItem(NBTTagCompound tag) {
        super.applyToItem(tag);
        if (!customEffects.isEmpty()) {
            NBTTagList list = new NBTTagList();
            for (PotionEffect effect : customEffects) {
                NBTTagCompound entry = new NBTTagCompound();
                entry.setByte("Id", (byte) effect.getType().getId());
                entry.setByte("Amplifier", (byte) effect.getAmplifier());
                entry.setInt("Duration", effect.getDuration());
                entry.setBoolean("Ambient", effect.isAmbient());
                entry.setBoolean("ShowParticles", effect.hasParticles());
                entry.setBoolean("ShowIcon", effect.hasIcon());
                list.add(entry);
            }
            tag.set("CustomPotionEffects", list);
        }
        if (color != null) {
            tag.setInt("CustomPotionColor", color.asRGB());
        }
    }
}
