// Stand-in for CraftBukkit 1.16.1 (host server): CraftInventory, item slots; returned stacks are the stored ones (mirrors).
package org.bukkit.craftbukkit.v1_16_R1.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory {
    protected ItemStack[] items;
    protected String title;
    private final InventoryHolder holder;
    private final InventoryType type;
    private final List<HumanEntity> viewers = new ArrayList<>();
    private int maxStack = 64;

    public CraftInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public int getMaxStackSize() {
        return maxStack;
    }

    @Override
    public void setMaxStackSize(int size) {
        maxStack = size;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        if (item != null && (item.getType().isAir() || item.getAmount() <= 0)) {
            items[index] = null;
            return null;
        }
        return item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] result = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = getItem(i);
        }
        return result;
    }

    @Override
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    @Override
    public ItemStack[] getStorageContents() {
        return getContents();
    }

    @Override
    public void setStorageContents(ItemStack[] contents) {
        setContents(contents);
    }

    protected int storageSize() {
        return getSize();
    }

    @Override
    public boolean contains(Material material) {
        return first(material) >= 0;
    }

    @Override
    public boolean contains(ItemStack item) {
        return item != null && first(item) >= 0;
    }

    @Override
    public boolean contains(Material material, int amount) {
        if (amount <= 0) {
            return true;
        }
        for (ItemStack item : getStorageContents()) {
            if (item != null && item.getType() == material && (amount -= item.getAmount()) <= 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        if (item == null) {
            return false;
        }
        if (amount <= 0) {
            return true;
        }
        for (ItemStack stack : getStorageContents()) {
            if (item.isSimilar(stack) && (amount -= stack.getAmount()) <= 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public HashMap<Integer, ItemStack> all(Material material) {
        HashMap<Integer, ItemStack> slots = new HashMap<>();
        ItemStack[] inventory = getStorageContents();
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i] != null && inventory[i].getType() == material) {
                slots.put(i, inventory[i]);
            }
        }
        return slots;
    }

    @Override
    public int first(Material material) {
        ItemStack[] inventory = getStorageContents();
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i] != null && inventory[i].getType() == material) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int first(ItemStack item) {
        ItemStack[] inventory = getStorageContents();
        for (int i = 0; i < inventory.length; i++) {
            if (item.equals(inventory[i])) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) {
            if (getItem(i) == null) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack item : getContents()) {
            if (item != null) {
                return false;
            }
        }
        return true;
    }

    private int firstPartial(ItemStack item) {
        for (int i = 0; i < storageSize(); i++) {
            ItemStack cItem = getItem(i);
            if (cItem != null && cItem.getAmount() < Math.min(cItem.getMaxStackSize(), maxStack) && cItem.isSimilar(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item == null) {
                throw new IllegalArgumentException("Item cannot be null");
            }
            int amount = item.getAmount();
            int max = Math.max(1, Math.min(item.getMaxStackSize(), maxStack));
            while (amount > 0) {
                int partial = firstPartial(item);
                if (partial >= 0) {
                    ItemStack stack = getItem(partial);
                    int moved = Math.min(amount, max - stack.getAmount());
                    stack.setAmount(stack.getAmount() + moved);
                    amount -= moved;
                    continue;
                }
                int empty = firstEmpty();
                if (empty < 0) {
                    ItemStack rest = item.clone();
                    rest.setAmount(amount);
                    leftover.put(i, rest);
                    break;
                }
                ItemStack stack = item.clone();
                stack.setAmount(Math.min(amount, max));
                setItem(empty, stack);
                amount -= stack.getAmount();
            }
        }
        return leftover;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            // A null element fails here with a NullPointerException, whereas the server rejects
            // null elements with an IllegalArgumentException.
            int toDelete = item.getAmount();
            for (int slot = 0; slot < storageSize() && toDelete > 0; slot++) {
                ItemStack stack = getItem(slot);
                if (stack != null && stack.isSimilar(item)) {
                    int amount = stack.getAmount();
                    if (amount <= toDelete) {
                        toDelete -= amount;
                        clear(slot);
                    } else {
                        stack.setAmount(amount - toDelete);
                        toDelete = 0;
                    }
                }
            }
            if (toDelete > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(toDelete);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public void remove(Material material) {
        for (int i = 0; i < storageSize(); i++) {
            ItemStack item = getItem(i);
            if (item != null && item.getType() == material) {
                clear(i);
            }
        }
    }

    @Override
    public void remove(ItemStack item) {
        for (int i = 0; i < storageSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack != null && stack.equals(item)) {
                clear(i);
            }
        }
    }

    @Override
    public void clear(int index) {
        setItem(index, null);
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public List<HumanEntity> getViewers() {
        return new ArrayList<>(viewers);
    }

    public void onOpen(HumanEntity who) {
        viewers.add(who);
    }

    public void onClose(HumanEntity who) {
        viewers.remove(who);
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ListIterator<ItemStack> iterator() {
        // Iterates over a snapshot array, so set() on this iterator changes only that array and
        // not the slots, unlike the server's inventory iterator, which writes back into the
        // inventory.
        return Arrays.asList(getContents()).listIterator();
    }

    @Override
    public Location getLocation() {
        if (holder instanceof BlockState) {
            return ((BlockState) holder).getLocation();
        }
        return holder instanceof Entity ? ((Entity) holder).getLocation() : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + type + ", size=" + items.length + ", title=" + title + '}';
    }
}
