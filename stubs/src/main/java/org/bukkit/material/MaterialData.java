// Stand-in for the Bukkit API (host server): MaterialData, a material with a legacy data byte.
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class MaterialData implements Cloneable {
    private final Material type;
    private byte data;

    public MaterialData(Material type) {
        this(type, (byte) 0);
    }

    public MaterialData(Material type, byte data) {
        this.type = type;
        this.data = data;
    }

    public byte getData() {
        return data;
    }

    public void setData(byte data) {
        this.data = data;
    }

    public Material getItemType() {
        return type;
    }

    public ItemStack toItemStack(int amount) {
        return new ItemStack(type, amount, data);
    }

    @Override
    public MaterialData clone() {
        return new MaterialData(type, data);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MaterialData && ((MaterialData) obj).type == type && ((MaterialData) obj).data == data;
    }

    @Override
    public int hashCode() {
        return type.hashCode() << 8 ^ data;
    }

    @Override
    public String toString() {
        return type + "(" + data + ")";
    }
}
