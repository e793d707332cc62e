package net.drasavel.bukkit.util;

import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;

public final class LocationUtils {

    public static final BlockFace[] HORIZONTAL = {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST};

    /**
     * The spawn of the main world.
     */
    public static Location getDefaultLocation() {
        return WorldUtils.getDefaultWorld().getSpawnLocation();
    }

    public static Location floorCenterBlock(Location location) {
        return floorCenterBlock(location, true);
    }

    /**
     * Changes the location itself to the centre of its block on x and z, e.g. x 10.8 becomes
     * 10.5 and x -3.2 becomes -3.5; y becomes the block's floor only when floorY is set. Returns
     * the same location.
     */
    public static Location floorCenterBlock(Location location, boolean floorY) {
        location.setX(location.getBlockX() + 0.5);
        if (floorY) {
            location.setY(location.getBlockY());
        }
        location.setZ(location.getBlockZ() + 0.5);
        return location;
    }

    /**
     * Changes the location itself to its block's corner, e.g. (10.8, 64.5, -3.2) becomes
     * (10, 64, -4). Returns the same location.
     */
    public static Location floorBlock(Location location) {
        location.setX(location.getBlockX());
        location.setY(location.getBlockY());
        location.setZ(location.getBlockZ());
        return location;
    }

    /**
     * True when the points are farther apart than distance, or in different worlds.
     */
    public static boolean hasDistance(Location first, Location second, double distance) {
        if (!first.getWorld().equals(second.getWorld())) {
            return true;
        }
        return first.distanceSquared(second) > distance * distance;
    }

    /**
     * True when the points are farther apart than distance.
     */
    public static boolean hasDistance(double x1, double y1, double z1, double x2, double y2, double z2, double distance) {
        double dx = x1 - x2, dy = y1 - y2, dz = z1 - z2;
        return dx * dx + dy * dy + dz * dz > distance * distance;
    }

    /**
     * The element nearest to the location among those in its world; null when there is none.
     */
    public static <T> T min(Location location, Iterable<? extends T> elements, Function<? super T, Location> getLocation) {
        T nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (T element : elements) {
            Location elementLocation = getLocation.apply(element);
            if (!location.getWorld().equals(elementLocation.getWorld())) {
                continue;
            }
            double distance = location.distanceSquared(elementLocation);
            if (distance < nearestDistance) {
                nearest = element;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Copies world, position and look of source into target.
     */
    public static void setLocation(Location target, Location source) {
        target.setWorld(source.getWorld());
        target.setX(source.getX());
        target.setY(source.getY());
        target.setZ(source.getZ());
        target.setYaw(source.getYaw());
        target.setPitch(source.getPitch());
    }

    /**
     * A new location up to radius blocks away on x and z; the given one is not changed.
     */
    public static Location addRandomOffset(double radius, Location location) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        return location.clone().add((random.nextDouble() * 2 - 1) * radius, 0, (random.nextDouble() * 2 - 1) * radius);
    }

    public static boolean isInOneBlock(Location first, Location second) {
        return first.getWorld().equals(second.getWorld())
                && first.getBlockX() == second.getBlockX()
                && first.getBlockY() == second.getBlockY()
                && first.getBlockZ() == second.getBlockZ();
    }

    /**
     * For example "world 10.50 64.00 -3.50".
     */
    public static String toString(Location location) {
        return String.format("%s %.2f %.2f %.2f", location.getWorld().getName(), location.getX(), location.getY(), location.getZ());
    }

    /**
     * Changes the location itself: coordinates and look that are NaN or infinite become 0.
     * Returns the same location.
     */
    public static Location fixNan(Location location) {
        if (!Double.isFinite(location.getX())) location.setX(0);
        if (!Double.isFinite(location.getY())) location.setY(0);
        if (!Double.isFinite(location.getZ())) location.setZ(0);
        if (!Float.isFinite(location.getYaw())) location.setYaw(0);
        if (!Float.isFinite(location.getPitch())) location.setPitch(0);
        return location;
    }

    private LocationUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
