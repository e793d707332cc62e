package net.drasavel.bukkit.util;

import java.util.List;

import net.drasavel.core.util.ProtocolVersion;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;

public final class WorldUtils {

    private static FaweAdapter faweAdapter;

    /**
     * The first world the server loaded, its main world.
     */
    public static World getDefaultWorld() {
        return Bukkit.getWorlds().get(0);
    }

    /**
     * Created on first use, for the running server version.
     */
    public static synchronized FaweAdapter getFaweAdapter() {
        if (faweAdapter == null) {
            faweAdapter = BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_13)
                    ? new v1_12_FaweAdapter()
                    : new v1_16_FaweAdapter();
        }
        return faweAdapter;
    }

    /**
     * Shows the particles to every player in the location's world. x, y and z are added to the
     * location; the offsets are the spread around that point.
     */
    public static void easyParticles(Location location, Particle particle, boolean longDistance,
                                     double x, double y, double z, int count,
                                     double offsetX, double offsetY, double offsetZ, double speed) {
        List<Player> players = location.getWorld().getPlayers();
        NMS.getSender().sendParticle(players, particle, longDistance,
                location.getX() + x, location.getY() + y, location.getZ() + z,
                count, offsetX, offsetY, offsetZ, speed);
    }

    private WorldUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
