// Stand-in for CraftBukkit 1.16.1 (host server): CraftMetaFirework, a rocket's effects and power.
package org.bukkit.craftbukkit.v1_16_R1.inventory;

import net.minecraft.server.v1_16_R1.NBTTagCompound;
import net.minecraft.server.v1_16_R1.NBTTagIntArray;
import net.minecraft.server.v1_16_R1.NBTTagList;

import org.bukkit.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.FireworkEffect;
import org.bukkit.configuration.serialization.DelegateDeserialization;
import org.bukkit.inventory.meta.FireworkMeta;

@DelegateDeserialization(CraftMetaItem.SerializableMeta.class)
public class CraftMetaFirework extends CraftMetaItem implements FireworkMeta {
    private List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    CraftMetaFirework(CraftMetaItem meta) {
        super(meta);
        if (meta instanceof CraftMetaFirework) {
            effects = new ArrayList<>(((CraftMetaFirework) meta).effects);
            power = ((CraftMetaFirework) meta).power;
        }
    }

    CraftMetaFirework(Map<String, Object> map) {
        super(map);
        if (map.get("power") instanceof Number) {
            // Only power is read back, because the effects are never serialized here; CraftBukkit
            // serializes and restores the effects as well.
            power = ((Number) map.get("power")).intValue();
        }
    }

    @Override
    String metaType() {
        return "FIREWORK";
    }

    @Override
    boolean isEmpty() {
        return super.isEmpty() && effects.isEmpty() && power == 0;
    }

    @Override
    boolean equalsSpecific(CraftMetaItem that) {
        return effects.equals(((CraftMetaFirework) that).effects) && power == ((CraftMetaFirework) that).power;
    }

    @Override
    public void addEffect(FireworkEffect effect) {
        // A null effect is stored as is, while CraftBukkit rejects it with
        // IllegalArgumentException.
        effects.add(effect);
    }

    @Override
    public void addEffects(FireworkEffect... effects) {
        this.effects.addAll(List.of(effects));
    }

    @Override
    public void addEffects(Iterable<FireworkEffect> effects) {
        effects.forEach(this.effects::add);
    }

    @Override
    public List<FireworkEffect> getEffects() {
        return new ArrayList<>(effects);
    }

    @Override
    public int getEffectsSize() {
        return effects.size();
    }

    @Override
    public void removeEffect(int index) {
        effects.remove(index);
    }

    @Override
    public void clearEffects() {
        effects.clear();
    }

    @Override
    public boolean hasEffects() {
        return !effects.isEmpty();
    }

    @Override
    public int getPower() {
        return power;
    }

    @Override
    public void setPower(int power) {
        // Accepts 128, while CraftBukkit's limit is 127, the top of the signed byte Flight; here
        // 128 is written as -128 by the byte cast in applyToItem.
        if (power < 0 || power > 128) {
            throw new IllegalArgumentException("Power cannot be less than zero or greater than 128: " + power);
        }
        this.power = power;
    }

    @Override
    public CraftMetaFirework clone() {
        return new CraftMetaFirework(this);
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (power != 0) {
            map.put("power", power);
        }
        return map;
    }

    @Override
    void readTag(NBTTagCompound tag) {
        super.readTag(tag);
        NBTTagCompound fireworks = tag.getCompound("Fireworks");
        power = fireworks.getByte("Flight");
        NBTTagList list = fireworks.getList("Explosions", 10);
        for (int i = 0; i < list.size(); i++) {
            NBTTagCompound entry = list.getCompound(i);
            FireworkEffect.Builder builder = FireworkEffect.builder().flicker(entry.getBoolean("Flicker"))
                    .trail(entry.getBoolean("Trail")).with(FireworkEffect.Type.values()[entry.getByte("Type") % 5]);
            for (int rgb : entry.getIntArray("Colors")) {
                builder.withColor(Color.fromRGB(rgb & 0xFFFFFF));
            }
            for (int rgb : entry.getIntArray("FadeColors")) {
                builder.withFade(Color.fromRGB(rgb & 0xFFFFFF));
            }
            effects.add(builder.build());
        }
        getUnhandledTags().remove("Fireworks");
    }

    @Override
    void applyToItem(NBTTagCompound tag) {
        super.applyToItem(tag);
        if (power == 0 && effects.isEmpty()) {
            return;
        }
        NBTTagCompound fireworks = new NBTTagCompound();
        fireworks.setByte("Flight", (byte) power);
        NBTTagList list = new NBTTagList();
        for (FireworkEffect effect : effects) {
            NBTTagCompound entry = new NBTTagCompound();
            entry.setBoolean("Flicker", effect.hasFlicker());
            entry.setBoolean("Trail", effect.hasTrail());
            entry.setByte("Type", (byte) effect.getType().ordinal());
            entry.set("Colors", new NBTTagIntArray(effect.getColors().stream().mapToInt(Color::asRGB).toArray()));
            entry.set("FadeColors", new NBTTagIntArray(effect.getFadeColors().stream().mapToInt(Color::asRGB).toArray()));
            list.add(entry);
        }
        fireworks.set("Explosions", list);
        tag.set("Fireworks", fireworks);
    }
}
