// Stand-in for Minecraft 1.16.1 server internals (NMS): a namespaced key such as "minecraft:stone".
package net.minecraft.server.v1_16_R1;

public class MinecraftKey {
    private final String namespace;
    private final String key;

    public MinecraftKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    /** "ns:key", or "key" in the minecraft namespace. */
    public MinecraftKey(String text) {
        // Unlike the game, no characters are checked here, and ":stone" gets an empty namespace
        // instead of minecraft.
        int colon = text.indexOf(':');
        this.namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
        this.key = colon < 0 ? text : text.substring(colon + 1);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MinecraftKey && ((MinecraftKey) o).namespace.equals(namespace) && ((MinecraftKey) o).key.equals(key);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + key.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ':' + key;
    }
}
