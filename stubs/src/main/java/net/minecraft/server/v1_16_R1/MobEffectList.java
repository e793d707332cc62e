// Stand-in for Minecraft 1.16.1 server internals (NMS): a potion effect type with its particle colour.
package net.minecraft.server.v1_16_R1;

public class MobEffectList {
    private final int color;

    public MobEffectList(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
