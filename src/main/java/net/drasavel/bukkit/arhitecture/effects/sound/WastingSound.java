/*
 * Sound behavior with no fields and an empty constructor.
 */
package net.drasavel.bukkit.arhitecture.effects.sound;

public class WastingSound implements SoundBehavior {

    public WastingSound() {

    }

}
