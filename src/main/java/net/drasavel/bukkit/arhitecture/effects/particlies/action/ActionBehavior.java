/*
 * Marker interface with no methods, the type GreenBoomParticle holds as its action.
 */
package net.drasavel.bukkit.arhitecture.effects.particlies.action;

public interface ActionBehavior {

}
