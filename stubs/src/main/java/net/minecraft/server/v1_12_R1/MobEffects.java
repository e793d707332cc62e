// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: the potion effect types.
package net.minecraft.server.v1_12_R1;

public class MobEffects {
    public static final MobEffectList INVISIBILITY = null;
}
