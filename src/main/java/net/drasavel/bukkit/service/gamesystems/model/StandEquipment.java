/*
 * Pairs each armor stand equipment slot with its ProtocolLib ItemSlot value and with the Bukkit
 * EntityEquipment getter and setter for that slot. Callers can then read or write any slot of a
 * stand through one enum value instead of switching on the slot themselves. Each constant
 * overrides setItem and getItem to call its own EntityEquipment method. The ItemSlot is fixed per
 * constant when the enum is built and only handed out by getItemSlot.
 */
package net.drasavel.bukkit.service.gamesystems.model;

import com.comphenix.protocol.wrappers.EnumWrappers.ItemSlot;

import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;

public enum StandEquipment {

    /**
     * MAINHAND and OFFHAND go through the hand methods, while the four armor constants below go
     * through the boots, leggings, chestplate and helmet methods.
     */
    MAINHAND(ItemSlot.MAINHAND) {

        @Override
        public void setItem(final ArmorStand stand, final ItemStack item) {
            stand.getEquipment().setItemInMainHand(item);
        }

        @Override
        public ItemStack getItem(final ArmorStand stand) {
            return stand.getEquipment().getItemInMainHand();
        }

    },
    OFFHAND(ItemSlot.OFFHAND) {

        @Override
        public void setItem(final ArmorStand stand, final ItemStack item) {
            stand.getEquipment().setItemInOffHand(item);
        }

        @Override
        public ItemStack getItem(final ArmorStand stand) {
            return stand.getEquipment().getItemInOffHand();
        }

    },
    FEET(ItemSlot.FEET) {

        @Override
        public void setItem(final ArmorStand stand, final ItemStack item) {
            stand.getEquipment().setBoots(item);
        }

        @Override
        public ItemStack getItem(final ArmorStand stand) {
            return stand.getEquipment().getBoots();
        }

    },
    LEGS(ItemSlot.LEGS) {

        @Override
        public void setItem(final ArmorStand stand, final ItemStack item) {
            stand.getEquipment().setLeggings(item);
        }

        @Override
        public ItemStack getItem(final ArmorStand stand) {
            return stand.getEquipment().getLeggings();
        }

    },
    CHEST(ItemSlot.CHEST) {

        @Override
        public void setItem(final ArmorStand stand, final ItemStack item) {
            stand.getEquipment().setChestplate(item);
        }

        @Override
        public ItemStack getItem(final ArmorStand stand) {
            return stand.getEquipment().getChestplate();
        }

    },
    HEAD(ItemSlot.HEAD) {

        @Override
        public void setItem(final ArmorStand stand, final ItemStack item) {
            stand.getEquipment().setHelmet(item);
        }

        @Override
        public ItemStack getItem(final ArmorStand stand) {
            return stand.getEquipment().getHelmet();
        }

    };


    /**
     * ProtocolLib slot that matches this constant, for code that works with ProtocolLib equipment
     * wrappers rather than the Bukkit API.
     */
    private final ItemSlot itemSlot;

    StandEquipment(final ItemSlot itemSlot) {
        this.itemSlot = itemSlot;
    }

    public ItemSlot getItemSlot() {
        return itemSlot;
    }

    /**
     * Writes the item into this constant's slot on the stand, replacing whatever the slot held
     * before.
     */
    public abstract void setItem(ArmorStand stand, ItemStack item);

    /**
     * Reads the item currently in this constant's slot on the stand.
     */
    public abstract ItemStack getItem(ArmorStand stand);

}
