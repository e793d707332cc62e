// Stand-in for Minecraft 1.16.1 server internals (NMS): a float vector (armor stand poses in metadata).
package net.minecraft.server.v1_16_R1;

/**
 * Lacks the server class's conversion to and from an NBT list.
 */
public class Vector3f {
    private final float x;
    private final float y;
    private final float z;

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vector3f && ((Vector3f) o).x == x && ((Vector3f) o).y == y && ((Vector3f) o).z == z;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(x) * 961 + Float.hashCode(y) * 31 + Float.hashCode(z);
    }
}
