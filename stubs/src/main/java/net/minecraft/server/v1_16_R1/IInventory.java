// Stand-in for Minecraft 1.16.1 server internals (NMS): an inventory.
package net.minecraft.server.v1_16_R1;

public interface IInventory {
}
