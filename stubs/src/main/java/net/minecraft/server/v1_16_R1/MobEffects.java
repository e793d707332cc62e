// Stand-in for Minecraft 1.16.1 server internals (NMS): the potion effect types, one per host effect type.
package net.minecraft.server.v1_16_R1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.potion.PotionEffectType;

public class MobEffects {
    private static final Map<String, MobEffectList> BY_NAME = new ConcurrentHashMap<>();
    public static final MobEffectList INVISIBILITY = of(PotionEffectType.INVISIBILITY);

    public static MobEffectList of(PotionEffectType type) {
        return BY_NAME.computeIfAbsent(type.getName(), name -> new MobEffectList(type.getColor().asRGB()));
    }
}
