// Stand-in for the Bukkit API (host server): Location, a world position with yaw and pitch.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.block.Block;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class Location implements Cloneable, ConfigurationSerializable {
    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0, 0);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public boolean isWorldLoaded() {
        return world != null;
    }

    public Chunk getChunk() {
        return world.getChunkAt(this);
    }

    public Block getBlock() {
        return world.getBlockAt(this);
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public int getBlockX() {
        return locToBlock(x);
    }

    public int getBlockY() {
        return locToBlock(y);
    }

    public int getBlockZ() {
        return locToBlock(z);
    }

    public static int locToBlock(double loc) {
        return NumberConversions.floor(loc);
    }

    public Location set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Vector getDirection() {
        double rotX = Math.toRadians(yaw);
        double rotY = Math.toRadians(pitch);
        double xz = Math.cos(rotY);
        return new Vector(-xz * Math.sin(rotX), -Math.sin(rotY), xz * Math.cos(rotX));
    }

    public Location setDirection(Vector vector) {
        double vx = vector.getX();
        double vz = vector.getZ();
        if (vx == 0 && vz == 0) {
            pitch = vector.getY() > 0 ? -90 : 90;
            return this;
        }
        yaw = (float) Math.toDegrees((Math.atan2(-vx, vz) + Math.PI * 2) % (Math.PI * 2));
        pitch = (float) Math.toDegrees(Math.atan(-vector.getY() / Math.sqrt(vx * vx + vz * vz)));
        return this;
    }

    /**
     * The world of the other location is ignored here, unlike Bukkit, which throws
     * IllegalArgumentException when the two worlds differ. The same holds for subtract(Location).
     */
    public Location add(Location other) {
        return add(other.x, other.y, other.z);
    }

    public Location add(Vector vector) {
        return add(vector.getX(), vector.getY(), vector.getZ());
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Location subtract(Location other) {
        return add(-other.x, -other.y, -other.z);
    }

    public Location subtract(Vector vector) {
        return add(-vector.getX(), -vector.getY(), -vector.getZ());
    }

    public Location subtract(double x, double y, double z) {
        return add(-x, -y, -z);
    }

    public Location multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public Location zero() {
        return set(0, 0, 0);
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public double distance(Location o) {
        return Math.sqrt(distanceSquared(o));
    }

    public double distanceSquared(Location o) {
        // Two locations that both have a null world pass this test, because null == null, and get
        // a distance, unlike Bukkit, which throws when either world is null.
        if (o == null || o.world != world) {
            throw new IllegalArgumentException("Cannot measure distance between worlds or to null");
        }
        return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public boolean equals(Object obj) {
        // Coordinates are compared with == here, so 0.0 equals -0.0 and NaN never equals itself,
        // unlike Bukkit, which compares the raw bits of each double.
        if (!(obj instanceof Location)) {
            return false;
        }
        Location o = (Location) obj;
        return Objects.equals(world, o.world) && x == o.x && y == o.y && z == o.z && yaw == o.yaw && pitch == o.pitch;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z
                + ",pitch=" + pitch + ",yaw=" + yaw + "}";
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> data = new HashMap<>();
        if (world != null) {
            data.put("world", world.getName());
        }
        data.put("x", x);
        data.put("y", y);
        data.put("z", z);
        data.put("yaw", yaw);
        data.put("pitch", pitch);
        return data;
    }

    public static Location deserialize(Map<String, Object> args) {
        // A world name that matches no loaded world gives a null world here, unlike Bukkit, which
        // throws IllegalArgumentException for an unknown world.
        World world = args.containsKey("world") ? Bukkit.getWorld((String) args.get("world")) : null;
        return new Location(world, NumberConversions.toDouble(args.get("x")), NumberConversions.toDouble(args.get("y")),
                NumberConversions.toDouble(args.get("z")), NumberConversions.toFloat(args.get("yaw")),
                NumberConversions.toFloat(args.get("pitch")));
    }

    /**
     * Paper: the entities of the given type within the radius around this location.
     */
    public <T extends org.bukkit.entity.Entity> java.util.Collection<T> getNearbyEntitiesByType(Class<? extends T> type, double radius) {
        java.util.List<T> result = new java.util.ArrayList<>();
        for (org.bukkit.entity.Entity entity : world.getNearbyEntities(this, radius, radius, radius)) {
            if (type.isInstance(entity)) result.add(type.cast(entity));
        }
        return result;
    }
}
