// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an open window.
package net.minecraft.server.v1_12_R1;

public abstract class Container {
    public int windowId;

    public void addSlotListener(ICrafting listener) {
    }

    public abstract boolean canUse(EntityHuman human);
}
