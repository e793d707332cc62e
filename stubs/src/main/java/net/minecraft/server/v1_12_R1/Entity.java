// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an entity.
package net.minecraft.server.v1_12_R1;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;

/**
 * The constructor ignores world, id stays 0, getBukkitEntity gives null; the server keeps the
 * world, numbers each entity from a counter and builds its Bukkit wrapper.
 */
public abstract class Entity {
    private int id;
    public World world;
    public boolean dead;
    public double locX;
    public double locY;
    public double locZ;
    public double lastX;
    public double lastY;
    public double lastZ;
    public double motX;
    public double motY;
    public double motZ;
    public float yaw;
    public float pitch;
    public float lastYaw;
    public float lastPitch;
    public float width;
    public float length;
    public boolean onGround;
    public boolean velocityChanged;
    public final List<Entity> passengers = new ArrayList<>();
    private Entity au;
    public EntityTrackerEntry tracker;

    public Entity(World world) {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return null;
    }

    public World getWorld() {
        return world;
    }

    public DataWatcher getDataWatcher() {
        return null;
    }

    public CraftEntity getBukkitEntity() {
        return null;
    }

    public void a(AxisAlignedBB box) {
    }

    public void setInvisible(boolean invisible) {
    }

    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
    }

    public void setLocation(double x, double y, double z, float yaw, float pitch) {
    }

    public void setNoGravity(boolean noGravity) {
    }

    public void a(SoundEffect sound, float volume, float pitch) {
    }

    public void move(EnumMoveType type, double dx, double dy, double dz) {
    }

    public void B_() {
    }

    public void die() {
    }

    public boolean damageEntity(DamageSource source, float amount) {
        return false;
    }
}
