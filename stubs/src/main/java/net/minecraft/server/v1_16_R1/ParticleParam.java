// Stand-in for Minecraft 1.16.1 server internals (NMS): a particle type with its data.
package net.minecraft.server.v1_16_R1;

public class ParticleParam {
    private final MinecraftKey key;
    private final Object data;

    public ParticleParam(MinecraftKey key, Object data) {
        this.key = key;
        this.data = data;
    }

    public MinecraftKey getKey() {
        return key;
    }

    public Object getData() {
        return data;
    }
}
