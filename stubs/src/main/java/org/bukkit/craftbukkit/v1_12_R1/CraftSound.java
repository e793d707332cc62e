// Stand-in for CraftBukkit 1.12.2, compile-only: sound names.
package org.bukkit.craftbukkit.v1_12_R1;

import net.minecraft.server.v1_12_R1.SoundEffect;

import org.bukkit.Sound;

public class CraftSound {
    /**
     * Gives null here, while CraftBukkit returns the sound's name.
     */
    public static String getSound(Sound sound) {
        return null;
    }

    public static SoundEffect getSoundEffect(String name) {
        return null;
    }
}
