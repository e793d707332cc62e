// Stand-in for Minecraft 1.16.1 server internals (NMS): a boss bar made by a command or plug-in, known by its key.
package net.minecraft.server.v1_16_R1;

import java.util.UUID;

public class BossBattleCustom extends BossBattle {
    private final MinecraftKey key;

    public BossBattleCustom(MinecraftKey key, IChatBaseComponent title) {
        super(UUID.randomUUID(), title, BossBattle.BarColor.WHITE, BossBattle.BarStyle.PROGRESS);
        this.key = key;
    }

    public MinecraftKey getKey() {
        return key;
    }
}
