/*
 * Sound behavior with no members; SuccessEffect creates one per instance.
 */
package net.drasavel.bukkit.arhitecture.effects.sound;

public class SuccessSound implements SoundBehavior {

    public SuccessSound() {
    }

}
