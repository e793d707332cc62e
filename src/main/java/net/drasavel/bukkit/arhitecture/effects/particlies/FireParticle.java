/*
 * Particle behavior with no fields or methods beyond an empty constructor.
 */
package net.drasavel.bukkit.arhitecture.effects.particlies;

public class FireParticle implements ParticleBehavior {

    public FireParticle() {
    }

}
