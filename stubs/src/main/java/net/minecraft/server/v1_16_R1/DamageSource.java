// Stand-in for Minecraft 1.16.1 server internals (NMS): the cause of damage.
package net.minecraft.server.v1_16_R1;

public class DamageSource {
    public final String translationIndex;
    private final Entity direct;
    private final Entity source;

    public DamageSource(String translationIndex, Entity direct, Entity source) {
        this.translationIndex = translationIndex;
        this.direct = direct;
        this.source = source;
    }

    public static DamageSource projectile(Entity projectile, Entity shooter) {
        return new DamageSource("thrown", projectile, shooter);
    }

    /** The entity that caused the damage (the shooter of a projectile). */
    public Entity getEntity() {
        return source;
    }

    public Entity j() {
        return direct;
    }
}
