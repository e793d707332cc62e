// Stand-in for Minecraft 1.16.1 server internals (NMS): potion helpers.
package net.minecraft.server.v1_16_R1;

import java.util.Collection;

public class PotionUtil {
    /** The particle colour of the effects: their colours averaged, weighted by level; no effects give the water colour. */
    public static int a(Collection<MobEffect> effects) {
        float r = 0, g = 0, b = 0;
        int weight = 0;
        for (MobEffect effect : effects) {
            if (!effect.isShowParticles()) continue;
            int color = effect.getMobEffect().getColor();
            int level = effect.getAmplifier() + 1;
            r += level * ((color >> 16) & 0xFF) / 255.0F;
            g += level * ((color >> 8) & 0xFF) / 255.0F;
            b += level * (color & 0xFF) / 255.0F;
            weight += level;
        }
        if (weight == 0) return 0x385DC6;
        return (int) (r / weight * 255.0F) << 16 | (int) (g / weight * 255.0F) << 8 | (int) (b / weight * 255.0F);
    }
}
