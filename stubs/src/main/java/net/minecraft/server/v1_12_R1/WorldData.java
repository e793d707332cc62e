// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a world's saved data.
package net.minecraft.server.v1_12_R1;

public class WorldData {
    public WorldType getType() {
        return null;
    }
}
