// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an item stack.
package net.minecraft.server.v1_12_R1;

/**
 * a is null here, not an empty stack.
 */
public final class ItemStack {
    public static final ItemStack a = null;

    public ItemStack(NBTTagCompound compound) {
    }

    public Item getItem() {
        return null;
    }

    public NBTTagCompound getTag() {
        return null;
    }

    public void setTag(NBTTagCompound tag) {
    }

    public boolean isEmpty() {
        return true;
    }

    public NBTTagCompound save(NBTTagCompound compound) {
        return compound;
    }
}
