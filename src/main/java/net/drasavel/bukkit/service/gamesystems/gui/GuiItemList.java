/*
 * Abstract GUI item that stores one extra ItemStack for callers to set and read, and requires
 * subclasses to supply their own text.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

import org.bukkit.inventory.ItemStack;

public abstract class GuiItemList extends GuiItem{
	private ItemStack itemBeforeLoad;
	
	public GuiItemList(GuiMenu guiMenu) {
		super(guiMenu);
	}
	public abstract void setText();
	public ItemStack getItemBeforeLoad() {
		return itemBeforeLoad;
	}
	
	public void setItemBeforeLoad(ItemStack itemBeforeLoad) {
		this.itemBeforeLoad = itemBeforeLoad;
	}

}
