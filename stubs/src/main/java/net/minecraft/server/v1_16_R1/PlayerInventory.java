// Stand-in for Minecraft 1.16.1 server internals (NMS): a player's inventory (the held hot-bar slot).
package net.minecraft.server.v1_16_R1;

public class PlayerInventory implements IInventory {
    public final EntityHuman player;
    public int itemInHandIndex;

    public PlayerInventory(EntityHuman player) {
        this.player = player;
    }
}
