/*
 * Places one particle at an offset from a location. The offset is turned horizontally by the
 * location's yaw, the location's coordinates are added, and the particle is sent to the given
 * players through ParticleData.
 */
package net.drasavel.bukkit.service.gamesystems.effect;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class ParticleOffset {

    private final ParticleData particleData;
    private Vector vector;

    public ParticleOffset(Vector vector, ParticleData particleData) {
        this.particleData = particleData;
        this.vector = vector;
    }

    public void play(Collection<Player> players, Location location) {
        double x = vector.getX();
        double y = vector.getY();
        double z = vector.getZ();

        // Rotates (x, z) about the vertical axis; pitch is ignored and y never changes. Example:
        // offset (1, 0, 0) at yaw 90 gives cos 0 and sin 1, so x becomes 0 and z becomes 1.
        if (location.getYaw() != 0.0f) {
            double yaw = Math.toRadians(location.getYaw());
            double cosYaw = Math.cos(yaw);
            double sinYaw = Math.sin(yaw);
            // Holds the original x, because x is overwritten before z is computed from it.
            double old = x;
            x = x * cosYaw - z * sinYaw;
            z = z * cosYaw + old * sinYaw;
        }
        x += location.getX();
        y += location.getY();
        z += location.getZ();

        particleData.sendParticle(players, x, y, z);
    }

    public Vector getVector() {
        return vector;
    }

    public void setVector(Vector vector) {
        this.vector = vector;
    }
}
