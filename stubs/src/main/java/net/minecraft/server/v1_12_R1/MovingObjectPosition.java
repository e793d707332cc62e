// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a hit.
package net.minecraft.server.v1_12_R1;

public class MovingObjectPosition {
    public Entity entity;
}
