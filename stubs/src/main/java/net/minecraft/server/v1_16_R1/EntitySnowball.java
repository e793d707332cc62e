// Stand-in for Minecraft 1.16.1 server internals (NMS): a thrown snowball.
package net.minecraft.server.v1_16_R1;

public class EntitySnowball extends EntityProjectile {
    public EntitySnowball(EntityTypes<? extends EntitySnowball> type, World world) {
        super(type, world);
    }

    /** Thrown by the entity, from its eyes. */
    public EntitySnowball(World world, EntityLiving shooter) {
        this(EntityTypes.SNOWBALL, world);
        setShooter(shooter);
        setPosition(shooter.locX(), shooter.locY() + shooter.getHeight() * 0.85 - 0.1, shooter.locZ());
    }

    /** A snowball hurts nothing. */
    @Override
    protected void a(MovingObjectPositionEntity hit) {
        hit.getEntity().damageEntity(DamageSource.projectile(this, getShooter()), 0.0F);
    }
}
