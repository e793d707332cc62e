// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: potion helpers.
package net.minecraft.server.v1_12_R1;

import java.util.Collection;

public class PotionUtil {
    public static int a(Collection<MobEffect> effects) {
        return 0;
    }
}
