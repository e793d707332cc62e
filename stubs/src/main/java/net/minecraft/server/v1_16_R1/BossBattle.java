// Stand-in for Minecraft 1.16.1 server internals (NMS): a boss bar's state.
package net.minecraft.server.v1_16_R1;

import java.util.UUID;

public abstract class BossBattle {
    private final UUID h;
    public IChatBaseComponent title;
    protected float progress = 1.0F;
    public BossBattle.BarColor color;
    public BossBattle.BarStyle style;

    public BossBattle(UUID uuid, IChatBaseComponent title, BossBattle.BarColor color, BossBattle.BarStyle style) {
        this.h = uuid;
        this.title = title;
        this.color = color;
        this.style = style;
    }

    public UUID getId() {
        return h;
    }

    public float getProgress() {
        return progress;
    }

    public void a(float progress) {
        this.progress = progress;
    }

    public enum BarColor {
        PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE
    }

    public enum BarStyle {
        PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20
    }
}
