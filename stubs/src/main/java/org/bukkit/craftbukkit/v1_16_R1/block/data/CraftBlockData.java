// Stand-in for CraftBukkit 1.16.1: a block's material and state text (e.g. "[facing=north]").
package org.bukkit.craftbukkit.v1_16_R1.block.data;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class CraftBlockData implements BlockData {
    private final Material material;
    private final String state;

    protected CraftBlockData(Material material, String state) {
        this.material = material;
        this.state = state == null ? "" : state;
    }

    public static CraftBlockData newData(Material material, String data) {
        // The text is kept as given, unparsed and unchecked, while CraftBukkit parses it and
        // throws on invalid data.
        return new CraftBlockData(material, data);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public String getAsString() {
        return material.getKey() + state;
    }

    @Override
    public CraftBlockData clone() {
        return new CraftBlockData(material, state);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftBlockData && ((CraftBlockData) o).material == material && ((CraftBlockData) o).state.equals(state);
    }

    @Override
    public int hashCode() {
        return Objects.hash(material, state);
    }

    @Override
    public String toString() {
        return "CraftBlockData{" + getAsString() + '}';
    }
}
