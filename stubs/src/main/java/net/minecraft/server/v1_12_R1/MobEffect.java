// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an active potion effect.
package net.minecraft.server.v1_12_R1;

public class MobEffect {
}
