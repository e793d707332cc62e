/*
 * A three-row media-control menu for one session. It has two entries that open other menus by key,
 * stream and video, and a back item leading to settings. Both entry labels get the translated
 * YouTube prefix substituted into their {group} placeholder.
 */
package net.drasavel.bukkit.service.player.session.gui.settings;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemOpenGui;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

public class IndividualGuiMenuMediaControl extends IndividualGuiMenu {

	public IndividualGuiMenuMediaControl(String key, Session session) {
		super(key, session, 3, Message.getTranslation("media-control", session.getLang()));

		// The stream entry's icon is a head built from an encoded skin texture value instead of a
		// plain material.
		ItemStack youtube_button = ItemStackUtils.createSkinSkullByValue(
				"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDJmNmMwN2EzMjZkZWY5ODRlNzJmNzcyZWQ2NDU0NDlmNWVjOTZjNmNhMjU2NDk5YjVkMmI4NGE4ZGNlIn19fQ==");

		addItem(new GuiItemOpenGui(this, 3, 2, youtube_button,
				Message.getTranslation("предмет_управление_стримом", session.getLang(), "{group}",
						Message.getTranslation("префикс_youtube", session.getLang())),
				"stream"));

		// This entry uses a beacon material and the video-control translation, and otherwise
		// mirrors the stream entry.
		addItem(new GuiItemOpenGui(this, 7, 2, MaterialUtils.getMaterial("BEACON"),
				Message.getTranslation("предмет_управление_видео", session.getLang(), "{group}",
						Message.getTranslation("префикс_youtube", session.getLang())),
				"video"));

		// Leads back to the menu registered under the key settings.
		addItem(new GuiItemBack(this, 5, 3, "settings"));
	}
}
