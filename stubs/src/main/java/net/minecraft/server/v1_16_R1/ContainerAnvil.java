// Stand-in for Minecraft 1.16.1 server internals (NMS): an anvil window.
package net.minecraft.server.v1_16_R1;

public class ContainerAnvil extends Container {
    private final PlayerInventory playerInventory;
    private final ContainerAccess access;

    public ContainerAnvil(int windowId, PlayerInventory playerInventory, ContainerAccess access) {
        super(Containers.ANVIL, windowId);
        this.playerInventory = playerInventory;
        this.access = access;
    }

    /** Usable while the player is within 8 blocks of the anvil. */
    @Override
    public boolean canUse(EntityHuman human) {
        BlockPosition p = access.position;
        double dx = human.locX() - (p.getX() + 0.5), dy = human.locY() - (p.getY() + 0.5), dz = human.locZ() - (p.getZ() + 0.5);
        return dx * dx + dy * dy + dz * dz <= 64.0;
    }
}
