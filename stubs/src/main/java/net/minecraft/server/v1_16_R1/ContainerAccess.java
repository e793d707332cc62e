// Stand-in for Minecraft 1.16.1 server internals (NMS): the block a container belongs to.
package net.minecraft.server.v1_16_R1;

public class ContainerAccess {
    public final World world;
    public final BlockPosition position;

    private ContainerAccess(World world, BlockPosition position) {
        this.world = world;
        this.position = position;
    }

    public static ContainerAccess at(World world, BlockPosition position) {
        return new ContainerAccess(world, position);
    }
}
