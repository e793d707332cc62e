/*
 * Marker interface with no methods, the type of Effect's particle field.
 */
package net.drasavel.bukkit.arhitecture.effects.particlies;

public interface ParticleBehavior {
}
