// Stand-in for Minecraft 1.16.1 server internals (NMS): a dimension type.
package net.minecraft.server.v1_16_R1;

public class DimensionManager {
}
