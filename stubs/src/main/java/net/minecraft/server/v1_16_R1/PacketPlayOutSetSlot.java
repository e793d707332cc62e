// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that sets one slot of a window.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutSetSlot implements Packet {
    public final int a;
    public final int b;
    public final ItemStack c;

    public PacketPlayOutSetSlot(int windowId, int slot, ItemStack stack) {
        this.a = windowId;
        this.b = slot;
        this.c = stack.cloneItemStack();
    }
}
