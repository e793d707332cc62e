// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: the cause of damage.
package net.minecraft.server.v1_12_R1;

public class DamageSource {
    public static DamageSource projectile(Entity projectile, Entity shooter) {
        return null;
    }
}
