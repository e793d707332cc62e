/*
 * Three-row media control menu. A skull button opens the "stream" menu and a beacon button opens
 * the "video" menu. Both labels fill their {group} placeholder with the translation of the
 * "префикс_youtube" key. A back button at column 5 of row 3 returns to "settings". Every label is
 * translated into the session's language.
 */
package net.drasavel.bukkit.service.session.gui.settings;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemOpenGui;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

public class IndividualGuiMenuMediaControl extends IndividualGuiMenu {

	public IndividualGuiMenuMediaControl(String gui, Session user) {
		super(gui, user, 3, Message.getTranslation("media-control", user.getLang()));

		ItemStack youtube_button = ItemStackUtils.createSkinSkullByValue(
				"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDJmNmMwN2EzMjZkZWY5ODRlNzJmNzcyZWQ2NDU0NDlmNWVjOTZjNmNhMjU2NDk5YjVkMmI4NGE4ZGNlIn19fQ==");
		// The last argument is the name of the menu this button opens on click.
		addItem(new GuiItemOpenGui(this, 3, 2, youtube_button,
				Message.getTranslation("предмет_управление_стримом", user.getLang(), "{group}",
						Message.getTranslation("префикс_youtube", user.getLang())),
				"stream"));
		addItem(new GuiItemOpenGui(this, 7, 2, MaterialUtils.getMaterial("BEACON"),
				Message.getTranslation("предмет_управление_видео", user.getLang(), "{group}",
						Message.getTranslation("префикс_youtube", user.getLang())),
				"video"));
		// Unlike the language menu, this back button is given an explicit position.
		addItem(new GuiItemBack(this, 5, 3, "settings"));
	}
}
