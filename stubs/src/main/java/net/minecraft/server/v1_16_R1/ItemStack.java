// Stand-in for Minecraft 1.16.1 server internals (NMS): a stack of items with its count and NBT tag.
package net.minecraft.server.v1_16_R1;

public final class ItemStack {
    /** The empty stack. */
    public static final ItemStack b = new ItemStack(null, 0);

    private final Item item;
    private final int count;
    private NBTTagCompound tag;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** Loads a stack from its compound ("id", "Count", optional "tag"); unknown ids give the empty stack. */
    public static ItemStack a(NBTTagCompound compound) {
        Item item = IRegistry.ITEM.get(new MinecraftKey(compound.getString("id")));
        if (item == null) return b;
        ItemStack stack = new ItemStack(item, compound.getByte("Count"));
        if (compound.hasKeyOfType("tag", 10)) stack.tag = compound.getCompound("tag").clone();
        return stack;
    }

    public NBTTagCompound save(NBTTagCompound compound) {
        compound.setString("id", item == null ? "minecraft:air" : IRegistry.ITEM.getKey(item).toString());
        compound.setByte("Count", (byte) count);
        if (tag != null) compound.set("tag", tag.clone());
        return compound;
    }

    public boolean isEmpty() {
        return this == b || item == null || count <= 0 || item.toString().equals("air");
    }

    /** The item; air for an empty stack. */
    public Item getItem() {
        return isEmpty() ? IRegistry.ITEM.get(new MinecraftKey("air")) : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public NBTTagCompound getTag() {
        return tag;
    }

    public void setTag(NBTTagCompound tag) {
        this.tag = tag;
    }

    public NBTTagCompound getOrCreateTag() {
        if (tag == null) tag = new NBTTagCompound();
        return tag;
    }

    public ItemStack cloneItemStack() {
        if (isEmpty()) return b;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.clone();
        return copy;
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
