/*
 * Marker interface with no methods; Reward stores its effect through this type.
 */
package net.drasavel.bukkit.arhitecture.effects;

public interface EffectBehavior {
}
