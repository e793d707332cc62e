// Stand-in for CraftBukkit 1.16.1 (host server): CraftInventoryPlayer, 0-8 hot-bar, 9-35 storage, 36-39 armour, 40 off-hand.
package org.bukkit.craftbukkit.v1_16_R1.inventory;

import java.util.Arrays;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory, EntityEquipment {
    /**
     * The held hot-bar slot lives only in this field and starts at 0, whereas CraftBukkit reads
     * and writes it on the owner's server-side inventory.
     */
    private int heldItemSlot;

    public CraftInventoryPlayer(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, 41, InventoryType.PLAYER.getDefaultTitle());
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOfRange(getContents(), 0, 36);
    }

    @Override
    public void setStorageContents(ItemStack[] items) {
        if (items.length > 36) {
            throw new IllegalArgumentException("Invalid inventory size; expected 36 or less");
        }
        for (int i = 0; i < 36; i++) {
            setItem(i, i < items.length ? items[i] : null);
        }
    }

    @Override
    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(getContents(), 36, 40);
    }

    @Override
    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < 4; i++) {
            setItem(36 + i, items != null && i < items.length ? items[i] : null);
        }
    }

    @Override
    public ItemStack[] getExtraContents() {
        return new ItemStack[] {getItem(40)};
    }

    @Override
    public void setExtraContents(ItemStack[] items) {
        setItem(40, items != null && items.length > 0 ? items[0] : null);
    }

    private static int slotOf(EquipmentSlot slot, int held) {
        switch (slot) {
            case HAND:
                return held;
            case OFF_HAND:
                return 40;
            case FEET:
                return 36;
            case LEGS:
                return 37;
            case CHEST:
                return 38;
            default:
                return 39;
        }
    }

    @Override
    public void setItem(EquipmentSlot slot, ItemStack item) {
        setItem(slotOf(slot, heldItemSlot), item);
    }

    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        ItemStack item = getItem(slotOf(slot, heldItemSlot));
        return item == null ? new ItemStack(org.bukkit.Material.AIR) : item;
    }

    @Override
    public ItemStack getHelmet() {
        return getItem(39);
    }

    @Override
    public ItemStack getChestplate() {
        return getItem(38);
    }

    @Override
    public ItemStack getLeggings() {
        return getItem(37);
    }

    @Override
    public ItemStack getBoots() {
        return getItem(36);
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        setItem(39, helmet);
    }

    @Override
    public void setChestplate(ItemStack chestplate) {
        setItem(38, chestplate);
    }

    @Override
    public void setLeggings(ItemStack leggings) {
        setItem(37, leggings);
    }

    @Override
    public void setBoots(ItemStack boots) {
        setItem(36, boots);
    }

    @Override
    public ItemStack getItemInMainHand() {
        return getItem(EquipmentSlot.HAND);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldItemSlot, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return getItem(EquipmentSlot.OFF_HAND);
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(40, item);
    }

    @Override
    public ItemStack getItemInHand() {
        return getItemInMainHand();
    }

    @Override
    public void setItemInHand(ItemStack stack) {
        setItemInMainHand(stack);
    }

    @Override
    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        // Only stores the index here, while CraftBukkit also sends the player a held-slot packet
        // so the client's selection follows.
        heldItemSlot = slot;
    }

    @Override
    public HumanEntity getHolder() {
        return (HumanEntity) super.getHolder();
    }

    /** The server's (NMS) inventory of the owner. */
    public net.minecraft.server.v1_16_R1.PlayerInventory getInventory() {
        return ((org.bukkit.craftbukkit.v1_16_R1.entity.CraftHumanEntity) getHolder()).getHandle().inventory;
    }
}
