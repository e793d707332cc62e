// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a bounding box.
package net.minecraft.server.v1_12_R1;

public class AxisAlignedBB {
    public AxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) {
    }
}
