package net.drasavel.bukkit.util.nmsentity.v1_12_R1;

import net.drasavel.bukkit.util.NMSEntity;
import net.minecraft.server.v1_12_R1.DamageSource;
import net.minecraft.server.v1_12_R1.EntityArmorStand;
import net.minecraft.server.v1_12_R1.EnumMoveType;
import net.minecraft.server.v1_12_R1.SoundEffect;
import net.minecraft.server.v1_12_R1.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;

/**
 * Immovable, silent armor stand that ignores damage and drops nothing on death.
 */
public class v1_12_R1_NPCInvisiblyArmorStand extends EntityArmorStand implements NMSEntity {

    public v1_12_R1_NPCInvisiblyArmorStand(Location loc) {
        super(((CraftWorld) loc.getWorld()).getHandle());
        setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
        // Health of 1 never drops, because damageEntity returns false without applying anything.
        setHealth(1F);
        setNoGravity(true);
        setInvisible(true);
    }

    /**
     * Leaves the parent defaults, like the 1.16 twin.
     */
    public v1_12_R1_NPCInvisiblyArmorStand(World world) {
        super(world);
    }

    @Override
    protected void dropDeathLoot(boolean flag, int i) {
    }

    @Override
    public void move(EnumMoveType enummovetype, double d0, double d1, double d2) {
    }

    @Override
    public void a(SoundEffect soundeffect, float f, float f1) {
    }

    @Override
    public boolean damageEntity(DamageSource damagesource, float f) {
        return false;
    }

}
