// Stand-in for Minecraft 1.16.1 server internals (NMS): the player's own inventory window (id 0).
package net.minecraft.server.v1_16_R1;

public class ContainerPlayer extends Container {
    private final EntityHuman owner;

    public ContainerPlayer(EntityHuman owner) {
        super(null, 0);
        this.owner = owner;
    }

    @Override
    public boolean canUse(EntityHuman human) {
        return human == owner;
    }
}
