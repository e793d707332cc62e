/*
 * Maps six equipment slots of an armor stand to a ProtocolLib ItemSlot and to the matching Bukkit
 * EntityEquipment getter and setter, so callers can read or write any slot through one constant
 * instead of branching on the slot. Each constant overrides the two abstract methods with its own
 * equipment call, and the ItemSlot is fixed when the constant is built.
 */
package net.drasavel.bukkit.service.model;

import com.comphenix.protocol.wrappers.EnumWrappers.ItemSlot;

import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;

/**
 * Declaration order matters to code that walks values(): GuiItemStand takes the first non-empty
 * slot in this order as its icon, so the main hand wins over the off hand, and both win over
 * armor.
 */
public enum StandEquipment {
	MAINHAND(ItemSlot.MAINHAND) {
		@Override
		public void setItem(ArmorStand stand, ItemStack item) {
			stand.getEquipment().setItemInMainHand(item);
		}
		
		@Override
		public ItemStack getItem(ArmorStand stand) {
			return stand.getEquipment().getItemInMainHand();
		}
	},
	OFFHAND(ItemSlot.OFFHAND) {
		@Override
		public void setItem(ArmorStand stand, ItemStack item) {
			stand.getEquipment().setItemInOffHand(item);
		}
		
		@Override
		public ItemStack getItem(ArmorStand stand) {
			return stand.getEquipment().getItemInOffHand();
		}
	},
	FEET(ItemSlot.FEET) {
		@Override
		public void setItem(ArmorStand stand, ItemStack item) {
			stand.getEquipment().setBoots(item);
		}
		
		@Override
		public ItemStack getItem(ArmorStand stand) {
			return stand.getEquipment().getBoots();
		}
	},
	LEGS(ItemSlot.LEGS) {
		@Override
		public void setItem(ArmorStand stand, ItemStack item) {
			stand.getEquipment().setLeggings(item);
		}
		
		@Override
		public ItemStack getItem(ArmorStand stand) {
			return stand.getEquipment().getLeggings();
		}
	},
	CHEST(ItemSlot.CHEST) {
		@Override
		public void setItem(ArmorStand stand, ItemStack item) {
			stand.getEquipment().setChestplate(item);
		}
		
		@Override
		public ItemStack getItem(ArmorStand stand) {
			return stand.getEquipment().getChestplate();
		}
	},
	HEAD(ItemSlot.HEAD) {
		@Override
		public void setItem(ArmorStand stand, ItemStack item) {
			stand.getEquipment().setHelmet(item);
		}
		
		@Override
		public ItemStack getItem(ArmorStand stand) {
			return stand.getEquipment().getHelmet();
		}
	};
	
	/**
	 * ProtocolLib slot paired with this constant; set once by the constructor and never changed.
	 */
	private final ItemSlot itemSlot;
	
	StandEquipment(ItemSlot itemSlot) {
		this.itemSlot = itemSlot;
	}
	
	public ItemSlot getItemSlot() {
		return itemSlot;
	}
	
	/**
	 * Writes the item into this constant's slot of the stand's equipment, replacing whatever was
	 * there; getItem reads the same slot.
	 */
	public abstract void setItem(ArmorStand stand, ItemStack item);
	public abstract ItemStack getItem(ArmorStand stand);
}
