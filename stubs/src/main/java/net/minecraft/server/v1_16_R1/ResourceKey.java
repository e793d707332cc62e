// Stand-in for Minecraft 1.16.1 server internals (NMS): a key of a registry entry (e.g. a world or a dimension type).
package net.minecraft.server.v1_16_R1;

public class ResourceKey<T> {
    private final MinecraftKey registry;
    private final MinecraftKey location;

    public ResourceKey(MinecraftKey registry, MinecraftKey location) {
        this.registry = registry;
        this.location = location;
    }

    public MinecraftKey a() {
        return location;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + ']';
    }
}
