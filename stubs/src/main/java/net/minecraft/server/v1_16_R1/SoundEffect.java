// Stand-in for Minecraft 1.16.1 server internals (NMS): a sound event.
package net.minecraft.server.v1_16_R1;

public class SoundEffect {
    private final MinecraftKey key;

    public SoundEffect(MinecraftKey key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
