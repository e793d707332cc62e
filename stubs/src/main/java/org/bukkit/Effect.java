// Stand-in for the Bukkit API (host server): Effect, world effects (sounds and visuals).
package org.bukkit;

public enum Effect {
    CLICK2,
    CLICK1,
    BOW_FIRE,
    DOOR_TOGGLE,
    EXTINGUISH,
    RECORD_PLAY,
    GHAST_SHRIEK,
    GHAST_SHOOT,
    BLAZE_SHOOT,
    SMOKE,
    STEP_SOUND,
    POTION_BREAK,
    ENDER_SIGNAL,
    MOBSPAWNER_FLAMES
}
