// Stand-in for Minecraft 1.16.1 server internals (NMS): an item type.
package net.minecraft.server.v1_16_R1;

public class Item {
    private final MinecraftKey key;
    private final boolean block;

    public Item(MinecraftKey key, boolean block) {
        this.key = key;
        this.block = block;
    }

    /** The translation key, e.g. "item.minecraft.diamond" or "block.minecraft.stone". */
    public String getName() {
        return (block ? "block." : "item.") + key.getNamespace() + "." + key.getKey();
    }

    @Override
    public String toString() {
        return key.getKey();
    }
}
