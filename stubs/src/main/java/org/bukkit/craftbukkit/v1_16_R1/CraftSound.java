// Stand-in for CraftBukkit 1.16.1: the mapping between Bukkit sounds and the server's sound events.
package org.bukkit.craftbukkit.v1_16_R1;

import net.minecraft.server.v1_16_R1.MinecraftKey;
import net.minecraft.server.v1_16_R1.SoundEffect;

import org.bukkit.Sound;

public final class CraftSound {
    private CraftSound() {
    }

    /** The sound's key, e.g. "entity.player.levelup". */
    public static String getSound(Sound sound) {
        return sound.getKey().getKey();
    }

    public static SoundEffect getSoundEffect(String name) {
        return new SoundEffect(new MinecraftKey(name));
    }
}
