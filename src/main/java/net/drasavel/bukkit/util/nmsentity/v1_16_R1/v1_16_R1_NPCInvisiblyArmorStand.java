/*
 * An invisible armor stand that ignores damage and movement. The Location constructor places it
 * with health 1, no gravity and invisibility, while the World constructor only creates a plain
 * armor stand without these settings. The overrides empty out move, sounds, death loot and armor
 * damage, and both damageEntity and damageEntity0 return false without applying anything.
 */
package net.drasavel.bukkit.util.nmsentity.v1_16_R1;

import net.drasavel.bukkit.util.NMSEntity;
import net.minecraft.server.v1_16_R1.DamageSource;
import net.minecraft.server.v1_16_R1.EntityArmorStand;
import net.minecraft.server.v1_16_R1.EntityTypes;
import net.minecraft.server.v1_16_R1.EnumMoveType;
import net.minecraft.server.v1_16_R1.SoundEffect;
import net.minecraft.server.v1_16_R1.Vec3D;
import net.minecraft.server.v1_16_R1.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;

public class v1_16_R1_NPCInvisiblyArmorStand extends EntityArmorStand implements NMSEntity {

	public v1_16_R1_NPCInvisiblyArmorStand(org.bukkit.Location loc) {
		super(EntityTypes.ARMOR_STAND, ((CraftWorld) loc.getWorld()).getHandle());
		setLocation(loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
		setHealth(1F);
		setNoGravity(true);
		setInvisible(true);
	}

	/**
	 * Leaves position, health, gravity and visibility at the armor stand defaults.
	 */
	public v1_16_R1_NPCInvisiblyArmorStand(World world) {
		super(EntityTypes.ARMOR_STAND, world);
	}
	

	@Override
	protected void dropDeathLoot(DamageSource damagesource, int i, boolean flag) {
	}

	@Override
	public void move(EnumMoveType enummovetype, Vec3D vec3d) {
	}

	@Override
	public void playSound(SoundEffect soundeffect, float f, float f1) {
	}

	@Override
	protected boolean damageEntity0(DamageSource damagesource, float f) {
		return false;
	}

	@Override
	protected void damageArmor(DamageSource damagesource, float f) {
	}

	@Override
	public boolean damageEntity(DamageSource damagesource, float f) {
		return false;
	}

}
