// Stand-in for Minecraft 1.16.1 server internals (NMS): an active potion effect.
package net.minecraft.server.v1_16_R1;

public class MobEffect {
    private final MobEffectList type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean particles;

    public MobEffect(MobEffectList type, int duration, int amplifier, boolean ambient, boolean particles) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
    }

    public MobEffectList getMobEffect() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean isShowParticles() {
        return particles;
    }
}
