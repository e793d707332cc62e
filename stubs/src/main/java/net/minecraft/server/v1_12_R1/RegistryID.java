// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a registry of ids.
package net.minecraft.server.v1_12_R1;

public class RegistryID<K> {
    private Object[] d;

    public void a(K value, int id) {
    }

    public K fromId(int id) {
        return null;
    }
}
