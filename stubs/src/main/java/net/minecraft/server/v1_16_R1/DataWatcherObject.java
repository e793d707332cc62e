// Stand-in for Minecraft 1.16.1 server internals (NMS): the key of one entity metadata value (its index).
package net.minecraft.server.v1_16_R1;

public class DataWatcherObject<T> {
    private final int index;

    public DataWatcherObject(int index) {
        this.index = index;
    }

    public int a() {
        return index;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataWatcherObject && ((DataWatcherObject<?>) o).index == index;
    }

    @Override
    public int hashCode() {
        return index;
    }
}
