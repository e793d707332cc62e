/*
 * A snowball-based projectile that runs the normal snowball tick, marks its velocity as changed
 * and passes renderEffect a point 0.15 below its position; renderEffect does nothing here and is
 * meant to be overridden. The a override receives entity hit results: it damages the hit entity by
 * the stored damage, attributed to the shooter, then on the server side broadcasts entity status 3
 * and removes itself.
 */
package net.drasavel.bukkit.util.nmsentity.v1_16_R1;

import net.drasavel.bukkit.util.NMSEntity;
import net.minecraft.server.v1_16_R1.DamageSource;
import net.minecraft.server.v1_16_R1.EntityLiving;
import net.minecraft.server.v1_16_R1.EntitySnowball;
import net.minecraft.server.v1_16_R1.EntityTypes;
import net.minecraft.server.v1_16_R1.MovingObjectPositionEntity;
import net.minecraft.server.v1_16_R1.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;

public class v1_16_R1_EntityShellableProjectile extends EntitySnowball implements
		NMSEntity {

	/**
	 * Set only by the three-argument constructor; the Location constructor creates a
	 * SNOWBALL-typed entity in that world and leaves damage at 0.
	 */
	private float damage;

	public v1_16_R1_EntityShellableProjectile(org.bukkit.Location loc) {
		super(EntityTypes.SNOWBALL, ((CraftWorld) loc.getWorld()).getHandle());
	}

	public v1_16_R1_EntityShellableProjectile(World world,
			EntityLiving entityliving, float damage) {
		super(world, entityliving);
		this.damage = damage;
	}

	@Override
	public void tick() {
		super.tick();
		this.velocityChanged = true;
		Location locationEntity = new Location(this.getWorld().getWorld(),
				(locX()), (locY() - 0.15), (locZ()));
		renderEffect(locationEntity);
	}

	/*
	 * Shall be override for add effects on particles flight
	 */
	public void renderEffect(Location loc) {

	}

	@Override
	protected void a(MovingObjectPositionEntity movingobjectposition_entity) {
		if (movingobjectposition_entity.getEntity() != null) {
			movingobjectposition_entity
			.getEntity()
			.damageEntity(
					DamageSource.projectile(this,
							getShooter()), damage);
		}
		if (!this.world.isClientSide) {
			this.world.broadcastEntityEffect(this, (byte) 3);
			this.die();
		}
	}
}
