// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a direction.
package net.minecraft.server.v1_12_R1;

public enum EnumDirection {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    public int get2DRotationValue() {
        return 0;
    }
}
