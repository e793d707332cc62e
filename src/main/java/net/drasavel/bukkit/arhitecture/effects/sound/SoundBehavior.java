/*
 * Marker interface with no methods, the type of Effect's sound field.
 */
package net.drasavel.bukkit.arhitecture.effects.sound;

public interface SoundBehavior {
}
