package net.drasavel.bukkit.service.gamesystems.effect;

import java.util.Collection;

import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.core.util.ProtocolVersion;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * A particle with its packet parameters; sendParticle plays it at a point for the given players.
 */
public class ParticleData {
    private final Particle particle;
    private final boolean longDistance;
    private final int count;
    private final double offsetX;
    private final double offsetY;
    private final double offsetZ;
    private final double speed;
    private final int[] data;

    /**
     * One particle, seen from far away, with no offset and no speed.
     */
    public ParticleData(Particle particle) {
        this(particle, true, 1, 0, 0, 0, 0);
    }

    /**
     * data are the particle's extra packet parameters, as NMSSender.sendParticle takes them.
     */
    public ParticleData(Particle particle, boolean longDistance, int count, double offsetX, double offsetY, double offsetZ, double speed, int... data) {
        this.particle = particle;
        this.longDistance = longDistance;
        this.count = count;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
        this.speed = speed;
        this.data = data;
    }

    public static ParticleData wrap(Particle particle) {
        return new ParticleData(particle);
    }

    /**
     * With a count of 0 the client takes the offset as the direction of flight and speed as its
     * factor.
     */
    public static ParticleData getDirected(Particle particle, Vector direction, double speed) {
        return new ParticleData(particle, true, 0, direction.getX(), direction.getY(), direction.getZ(), speed);
    }

    /**
     * Falling dust of a block with its data value, e.g. wool with 14 for red. Before 1.13 the
     * packet takes the block id with the data; from 1.13 on NMSSender takes the wool colour alone.
     */
    public static ParticleData getColoredFallingDust(Material material, int data) {
        int parameter = BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_13)
                ? MaterialUtils.getTypeId(material) | data << 12
                : data;
        return new ParticleData(Particle.FALLING_DUST, true, 1, 0, 0, 0, 0, parameter);
    }

    public void sendParticle(Collection<Player> players, double x, double y, double z) {
        NMS.getSender().sendParticle(players, particle, longDistance, x, y, z, count, offsetX, offsetY, offsetZ, speed, data);
    }

    public Particle getParticle() {
        return particle;
    }
}
