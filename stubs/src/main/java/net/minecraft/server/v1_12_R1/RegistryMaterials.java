// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a registry of keys and values.
package net.minecraft.server.v1_12_R1;

public class RegistryMaterials<K, V> {
    protected RegistryID<V> a;

    public K getByValue(V value) {
        return null;
    }
}
