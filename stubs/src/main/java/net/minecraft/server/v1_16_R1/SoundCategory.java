// Stand-in for Minecraft 1.16.1 server internals (NMS): a sound category.
package net.minecraft.server.v1_16_R1;

public enum SoundCategory {
    MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
