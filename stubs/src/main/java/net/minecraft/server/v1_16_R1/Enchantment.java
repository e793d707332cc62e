// Stand-in for Minecraft 1.16.1 server internals (NMS): an enchantment type.
package net.minecraft.server.v1_16_R1;

public class Enchantment {
    private final MinecraftKey key;

    public Enchantment(MinecraftKey key) {
        this.key = key;
    }

    /** The translation key, e.g. "enchantment.minecraft.sharpness". */
    public String g() {
        return "enchantment." + key.getNamespace() + "." + key.getKey();
    }
}
