// Stand-in for the Bukkit API (host server): Vector, a mutable 3D vector.
package org.bukkit.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.SerializableAs;

/**
 * Mutable vector: arithmetic, normalize and the setters change this vector and return it, so
 * callers clone first to keep the original. Bukkit's class also has dot, cross-product and
 * rotation methods, which are absent here.
 */
@SerializableAs("Vector")
public class Vector implements Cloneable, ConfigurationSerializable {
    protected double x;
    protected double y;
    protected double z;

    public Vector() {
    }

    public Vector(int x, int y, int z) {
        this((double) x, y, z);
    }

    public Vector(float x, float y, float z) {
        this((double) x, y, z);
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector add(Vector v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public Vector subtract(Vector v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
        return this;
    }

    public Vector multiply(Vector v) {
        x *= v.x;
        y *= v.y;
        z *= v.z;
        return this;
    }

    public Vector multiply(int m) {
        return multiply((double) m);
    }

    public Vector multiply(float m) {
        return multiply((double) m);
    }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public double length() {
        return Math.sqrt(lengthSquared());
    }

    public double lengthSquared() {
        return x * x + y * y + z * z;
    }

    public double distance(Vector o) {
        return Math.sqrt(distanceSquared(o));
    }

    public double distanceSquared(Vector o) {
        return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }

    public Vector normalize() {
        double length = length();
        x /= length;
        y /= length;
        z /= length;
        return this;
    }

    public Vector zero() {
        x = 0;
        y = 0;
        z = 0;
        return this;
    }

    public double getX() {
        return x;
    }

    public Vector setX(double x) {
        this.x = x;
        return this;
    }

    public double getY() {
        return y;
    }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public double getZ() {
        return z;
    }

    public Vector setZ(double z) {
        this.z = z;
        return this;
    }

    public int getBlockX() {
        return NumberConversions.floor(x);
    }

    public int getBlockY() {
        return NumberConversions.floor(y);
    }

    public int getBlockZ() {
        return NumberConversions.floor(z);
    }

    public Location toLocation(World world) {
        return new Location(world, x, y, z);
    }

    @Override
    public Vector clone() {
        // Builds a new plain Vector, so a subclass loses its type here. Bukkit's clone, unlike
        // this one, uses Object.clone and keeps the runtime class and its extra fields.
        return new Vector(x, y, z);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Vector)) {
            return false;
        }
        Vector o = (Vector) obj;
        return Math.abs(x - o.x) < 1e-6 && Math.abs(y - o.y) < 1e-6 && Math.abs(z - o.z) < 1e-6;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }

    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> data = new HashMap<>();
        data.put("x", x);
        data.put("y", y);
        data.put("z", z);
        return data;
    }

    public static Vector deserialize(Map<String, Object> args) {
        return new Vector(NumberConversions.toDouble(args.get("x")), NumberConversions.toDouble(args.get("y")),
                NumberConversions.toDouble(args.get("z")));
    }
}
