// Stand-in for the Bukkit API (host server): Inventory, numbered item slots.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory extends Iterable<ItemStack> {
    int getSize();

    int getMaxStackSize();

    void setMaxStackSize(int size);

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items) throws IllegalArgumentException;

    HashMap<Integer, ItemStack> removeItem(ItemStack... items) throws IllegalArgumentException;

    ItemStack[] getContents();

    void setContents(ItemStack[] items) throws IllegalArgumentException;

    ItemStack[] getStorageContents();

    void setStorageContents(ItemStack[] items) throws IllegalArgumentException;

    boolean contains(Material material);

    boolean contains(ItemStack item);

    boolean contains(Material material, int amount);

    boolean containsAtLeast(ItemStack item, int amount);

    HashMap<Integer, ? extends ItemStack> all(Material material);

    int first(Material material);

    int first(ItemStack item);

    int firstEmpty();

    boolean isEmpty();

    void remove(Material material);

    void remove(ItemStack item);

    void clear(int index);

    void clear();

    List<HumanEntity> getViewers();

    InventoryType getType();

    InventoryHolder getHolder();

    @Override
    ListIterator<ItemStack> iterator();

    Location getLocation();
}
