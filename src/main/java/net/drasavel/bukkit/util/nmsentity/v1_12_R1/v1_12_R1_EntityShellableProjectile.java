/*
 * A snowball-based projectile that, on each tick, runs the normal snowball update, marks its
 * velocity as changed and passes renderEffect a point 0.15 below its position; renderEffect does
 * nothing here and is meant to be overridden. On impact it damages any hit entity by the stored
 * damage, attributed to the shooter, then on the server side broadcasts entity status 3 and
 * removes itself.
 */
package net.drasavel.bukkit.util.nmsentity.v1_12_R1;

import net.drasavel.bukkit.util.NMSEntity;
import net.minecraft.server.v1_12_R1.DamageSource;
import net.minecraft.server.v1_12_R1.EntityLiving;
import net.minecraft.server.v1_12_R1.EntitySnowball;
import net.minecraft.server.v1_12_R1.MovingObjectPosition;
import net.minecraft.server.v1_12_R1.World;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;

public class v1_12_R1_EntityShellableProjectile extends EntitySnowball implements
		NMSEntity {

	/**
	 * Set only by the three-argument constructor; the Location constructor leaves it at 0, so hits
	 * from such a projectile deal 0 damage.
	 */
	private float damage;

	public v1_12_R1_EntityShellableProjectile(org.bukkit.Location loc) {
		super(((CraftWorld) loc.getWorld()).getHandle());
	}

	public v1_12_R1_EntityShellableProjectile(World world,
			EntityLiving entityliving, float damage) {
		super(world, entityliving);
		this.damage = damage;
	}

	@Override
	public void B_() {
		super.B_();
		this.velocityChanged = true;
		Location locationEntity = new Location(this.getWorld().getWorld(),
				(locX), (locY - 0.15), (locZ));
		renderEffect(locationEntity);
	}

	/*
	 * Shall be override for add effects on particles flight
	 */
	public void renderEffect(Location loc) {

	}

	protected void a(MovingObjectPosition movingobjectposition) {

		if (movingobjectposition.entity != null) {
			movingobjectposition.entity.damageEntity(DamageSource.projectile(
					this, getShooter()), damage);
		}
		if (!this.world.isClientSide) {
			this.world.broadcastEntityEffect(this, (byte) 3);
			this.die();
		}
	}
}
