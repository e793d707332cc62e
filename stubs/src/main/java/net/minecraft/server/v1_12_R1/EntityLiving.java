// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a living entity.
package net.minecraft.server.v1_12_R1;

import java.util.Collection;

/**
 * getEffects gives null here; the server's gives a collection, empty if none.
 */
public abstract class EntityLiving extends Entity {
    private static DataWatcherObject<Integer> g;
    private static DataWatcherObject<Boolean> h;

    public EntityLiving(World world) {
        super(world);
    }

    public static boolean a(Collection<MobEffect> effects) {
        return false;
    }

    public Collection<MobEffect> getEffects() {
        return null;
    }

    public boolean hasEffect(MobEffectList type) {
        return false;
    }

    public ItemStack getEquipment(EnumItemSlot slot) {
        return null;
    }

    public float getHeadRotation() {
        return 0;
    }

    public void setHealth(float health) {
    }

    protected void dropDeathLoot(boolean killedByPlayer, int looting) {
    }
}
