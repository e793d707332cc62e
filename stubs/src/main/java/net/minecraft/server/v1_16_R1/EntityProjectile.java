// Stand-in for Minecraft 1.16.1 server internals (NMS): a projectile with its shooter.
package net.minecraft.server.v1_16_R1;

import java.util.concurrent.ThreadLocalRandom;

public class EntityProjectile extends Entity {
    private Entity shooter;

    public EntityProjectile(EntityTypes<?> type, World world) {
        super(type, world);
    }

    public Entity getShooter() {
        return shooter;
    }

    public void setShooter(Entity shooter) {
        this.shooter = shooter;
    }

    /** Sets the motion towards the direction, with the speed and a random spread, and faces it. */
    public void shoot(double x, double y, double z, float speed, float spread) {
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length == 0) {
            setMot(Vec3D.ORIGIN);
            return;
        }
        ThreadLocalRandom random = ThreadLocalRandom.current();
        double mx = (x / length + random.nextGaussian() * 0.0075 * spread) * speed;
        double my = (y / length + random.nextGaussian() * 0.0075 * spread) * speed;
        double mz = (z / length + random.nextGaussian() * 0.0075 * spread) * speed;
        setMot(new Vec3D(mx, my, mz));
        yaw = (float) Math.toDegrees(Math.atan2(mx, mz));
        pitch = (float) Math.toDegrees(Math.atan2(my, Math.sqrt(mx * mx + mz * mz)));
        lastYaw = yaw;
        lastPitch = pitch;
    }

    /** Called when the projectile hits an entity. */
    protected void a(MovingObjectPositionEntity hit) {
    }
}
