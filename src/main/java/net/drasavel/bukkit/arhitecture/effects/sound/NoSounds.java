/*
 * Shared do-nothing sound behavior, used as Effect's default sound.
 */
package net.drasavel.bukkit.arhitecture.effects.sound;

import net.drasavel.bukkit.arhitecture.effects.NoEffects;

public class NoSounds implements SoundBehavior {

    private NoSounds() {
    }

    private static volatile NoSounds instance;

    public static NoSounds get() {
        if (instance == null) {
            // Locks on NoEffects.class, not NoSounds.class, so creation here shares a lock with
            // NoEffects.get().
            synchronized (NoEffects.class) {
                if (instance == null) {
                    instance = new NoSounds();
                }
            }
        }
        return instance;
    }

}
