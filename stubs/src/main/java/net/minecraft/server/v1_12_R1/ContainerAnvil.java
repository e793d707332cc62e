// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an anvil window.
package net.minecraft.server.v1_12_R1;

public class ContainerAnvil extends Container {
    public ContainerAnvil(PlayerInventory inventory, World world, BlockPosition position, EntityHuman human) {
    }

    @Override
    public boolean canUse(EntityHuman human) {
        return false;
    }
}
