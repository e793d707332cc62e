// Stand-in for Minecraft 1.16.1 server internals (NMS): maths helpers.
package net.minecraft.server.v1_16_R1;

public class MathHelper {
    /** Rounds down to an int. */
    public static int d(float value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }
}
