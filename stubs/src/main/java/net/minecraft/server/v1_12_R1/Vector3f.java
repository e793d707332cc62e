// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a float vector.
package net.minecraft.server.v1_12_R1;

public class Vector3f {
    public Vector3f(float x, float y, float z) {
    }

    public float getX() {
        return 0;
    }

    public float getY() {
        return 0;
    }

    public float getZ() {
        return 0;
    }
}
