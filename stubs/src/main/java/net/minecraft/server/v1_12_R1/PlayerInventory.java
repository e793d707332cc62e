// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a player's inventory.
package net.minecraft.server.v1_12_R1;

public class PlayerInventory implements IInventory {
    public int itemInHandIndex;
}
