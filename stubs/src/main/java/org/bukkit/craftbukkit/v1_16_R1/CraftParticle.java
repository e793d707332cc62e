// Stand-in for CraftBukkit 1.16.1: the mapping between Bukkit particles and the server's.
package org.bukkit.craftbukkit.v1_16_R1;

import java.util.Locale;

import net.minecraft.server.v1_16_R1.MinecraftKey;
import net.minecraft.server.v1_16_R1.ParticleParam;

import org.bukkit.Particle;

public final class CraftParticle {
    private CraftParticle() {
    }

    /** The particle with its data (block data, item, dust options). */
    public static ParticleParam toNMS(Particle particle, Object data) {
        return new ParticleParam(new MinecraftKey(particle.name().toLowerCase(Locale.ROOT)), data);
    }
}
