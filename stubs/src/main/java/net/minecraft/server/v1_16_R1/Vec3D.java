// Stand-in for Minecraft 1.16.1 server internals (NMS): an immutable 3D vector (positions and motion).
package net.minecraft.server.v1_16_R1;

public class Vec3D {
    public static final Vec3D ORIGIN = new Vec3D(0, 0, 0);
    public final double x;
    public final double y;
    public final double z;

    public Vec3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3D add(double dx, double dy, double dz) {
        return new Vec3D(x + dx, y + dy, z + dz);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
