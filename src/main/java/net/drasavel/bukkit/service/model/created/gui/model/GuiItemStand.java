/*
 * Shows one stand of the model as a menu icon. A right click adds the stand to, or removes it
 * from, the model's move selection and updates the icon's glint and text to match. A left click
 * loads the stand into the player's per-stand menu and opens it.
 */
package net.drasavel.bukkit.service.model.created.gui.model;

import java.util.Set;
import java.util.stream.Stream;

import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiMenu;
import net.drasavel.bukkit.service.model.Stand;
import net.drasavel.bukkit.service.model.StandEquipment;
import net.drasavel.bukkit.service.model.created.gui.stand.IndividualGuiMenuStand;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemStand extends GuiItem {
	/**
	 * Fallback icon shared by every instance; generateIcon returns a clone of it, so the shared
	 * copy is never handed out.
	 */
	private final static ItemStack none = new ItemStack(MaterialUtils.getMaterial("ARMOR_STAND"));
	private final Stand stand;
	private final String textAppendSelect;
	private final String text;
	private final IndividualGuiMenuModel guiMenu;
	
	public GuiItemStand(GuiMenu guiMenu, int x, int y, Stand stand) {
		super(guiMenu, x, y, generateIcon(stand));
		this.textAppendSelect = Message.getTranslation("гуи_предмет_выбрано", getSession().getLang());
		this.text = Message.getTranslation("гуи_стенд_модельки", getSession().getLang());
		// The cast requires the owning menu to be an IndividualGuiMenuModel.
		this.guiMenu = (IndividualGuiMenuModel) getGuiPage().getGuiMenu();
		this.stand = stand;
		// The first display matches the move set, so reopening the menu shows earlier selections.
		setSelected(this.guiMenu.getCreatedModel().getSelectMove().contains(stand));
	}
	
	/**
	 * Walks the slots in StandEquipment order and clones the first non-empty item; for example, a
	 * stand holding only a helmet shows the helmet, and a bare stand shows an armor stand item.
	 */
	private static ItemStack generateIcon(Stand stand) {
		return Stream.of(StandEquipment.values())
		.map(stand::getEquipment)
		.filter(item -> !ItemStackUtils.isNullOrAir(item))
		.findFirst().orElse(none).clone();
	}
	
	@Override
	public void click(InventoryClickEvent event) {
		if (event.getClick().equals(ClickType.RIGHT)) {
			Set<Stand> selectMove = guiMenu.getCreatedModel().getSelectMove();
			boolean select = selectMove.contains(stand);
			// The display is flipped from the old membership value before the set itself changes.
			setSelected(!select);
			if (select) selectMove.remove(stand);
			else selectMove.add(stand);
		} else if (event.getClick().equals(ClickType.LEFT)) {
			// Nothing opens if the player has no "model_stand" menu.
			IndividualGuiMenuStand guiMenu = (IndividualGuiMenuStand) guiService.getGuiPlayer(getSession(), "model_stand");
			if (guiMenu != null) {
				guiMenu.load(stand);
				guiMenu.openOwner();
			}
		}
	}
	
	public Stand getStand() {
		return stand;
	}
	
	public void updateIcon() {
		setItem(generateIcon(stand));
	}
	
	public void setSelected(boolean selected) {
		setEnchantEffect(selected);
		// The selected suffix is appended to the base text, so repeated toggles never stack
		// suffixes.
		setText(this.text+(selected ? textAppendSelect : ""));
	}
}
