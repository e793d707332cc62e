// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: maths helpers.
package net.minecraft.server.v1_12_R1;

public class MathHelper {
    public static int d(float value) {
        return 0;
    }
}
