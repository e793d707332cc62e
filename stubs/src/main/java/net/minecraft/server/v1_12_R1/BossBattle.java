// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a boss bar.
package net.minecraft.server.v1_12_R1;

import java.util.UUID;

public abstract class BossBattle {
    public BossBattle(UUID uuid, IChatBaseComponent title, BossBattle.BarColor color, BossBattle.BarStyle style) {
    }

    public void a(float progress) {
    }

    public enum BarColor {
        PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
    }

    public enum BarStyle {
        PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20
    }
}
