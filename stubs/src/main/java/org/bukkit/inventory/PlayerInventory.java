// Stand-in for the Bukkit API (host server): PlayerInventory, a player's 41 slots (hot-bar, storage, armour, off-hand).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
    ItemStack[] getArmorContents();

    ItemStack[] getExtraContents();

    ItemStack getHelmet();

    ItemStack getChestplate();

    ItemStack getLeggings();

    ItemStack getBoots();

    void setItem(int index, ItemStack item);

    void setItem(EquipmentSlot slot, ItemStack item);

    ItemStack getItem(EquipmentSlot slot);

    void setArmorContents(ItemStack[] items);

    void setExtraContents(ItemStack[] items);

    void setHelmet(ItemStack helmet);

    void setChestplate(ItemStack chestplate);

    void setLeggings(ItemStack leggings);

    void setBoots(ItemStack boots);

    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();

    void setItemInOffHand(ItemStack item);

    ItemStack getItemInHand();

    void setItemInHand(ItemStack stack);

    int getHeldItemSlot();

    void setHeldItemSlot(int slot);

    @Override
    HumanEntity getHolder();
}
