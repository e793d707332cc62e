// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an item type.
package net.minecraft.server.v1_12_R1;

public class Item {
    public static RegistryMaterials<MinecraftKey, Item> REGISTRY;

    public String b(ItemStack stack) {
        return null;
    }
}
