// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an inventory.
package net.minecraft.server.v1_12_R1;

public interface IInventory {
}
