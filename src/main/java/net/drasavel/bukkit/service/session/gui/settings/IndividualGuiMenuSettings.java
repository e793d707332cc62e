/*
 * Assembles the six-row settings menu for one session. It holds command buttons for the sidebar
 * and suffixes, links to the language, special status and other submenus, and the chat-format and
 * auto-login toggles. Some entries appear only with a permission or on a given server type. The
 * premium switch is added later, on the main thread, once an asynchronous name lookup returns a
 * UUID, so it can arrive after the constructor has returned.
 */
package net.drasavel.bukkit.service.session.gui.settings;

import java.util.UUID;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.bukkitserver.GameType;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemCommand;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemOpenGui;
import net.drasavel.bukkit.service.session.SessionService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

public class IndividualGuiMenuSettings extends IndividualGuiMenu {

	public IndividualGuiMenuSettings(String gui, Session user) {
		super(gui, user, 6, Message.getTranslation("settings.settings_title", user.getLang()));
		SessionService instance = SessionService.getInstance();

		addItem(new GuiItemCommand(this, 1, 1, MaterialUtils.getMaterial("PAPER"),
				Message.getTranslation("settings.sidebar", user.getLang()), "/sidebar", false));
		addItem(new GuiItemOpenGui(this, 4, 4,
				ItemStackUtils.createSkinSkullByValue(
						"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTE3MDFmMjE4MzVhODk4YjIwNzU5ZmIzMGE1ODNhMzhiOTk0YWJmNjBkMzkxMmFiNGNlOWYyMzExZTc0ZjcyIn19fQ=="),
				Message.getTranslation("settings.language", user.getLang()), "lang"));
		addItem(new GuiItemFlagTextFormat(this, 3, 3, instance.getChatService()));
		addItem(new GuiItemAutoLogin(this, 5, 2));
		// the premium switch is only shown when the nickname belongs to an existing Mojang account
		AsyncScheduler.run(() -> {
			// The name lookup runs off the main thread. addItem is deferred to the main scheduler
			// because it changes the menu.
			UUID uuid = instance.getMojangService().getUuid(user.getPlayer().getName());
			if (uuid != null)
				Scheduler.run(() -> addItem(new GuiItemPremiumLogin(this, 9, 1)));
		});
		addItem(new GuiItemOpenGui(this, 6, 4, MaterialUtils.getMaterial("FENCE_GATE"),
				Message.getTranslation("settings.special_status", user.getLang()), "special.status"));

		addItem(new GuiItemCommand(this, 7, 3, MaterialUtils.getMaterial("NAME_TAG"),
				Message.getTranslation("settings.suffixes", user.getLang()), "/suffixes", false));
		// Only holders of drasavel.libs.stream see the media entry.
		if (user.hasPermission("drasavel.libs.stream")) {
			// The target is given as a menu class rather than a menu name string.
			GuiItemOpenGui youtube = new GuiItemOpenGui(this, 9, 6, MaterialUtils.getMaterial("BEACON"),
					Message.getTranslation("settings.media", user.getLang(), "{group}",
							Message.getTranslation("префикс_youtube", user.getLang())),
					IndividualGuiMenuMediaControl.class);
			addItem(youtube);
		}
		// The check uses the current server's name, so the skyblock settings entry appears only on
		// servers of that game type.
		if (GameType.SKY_BLOCK.has(ServerUtils.CURRENT_SERVER_NAME)) {
			addItem(new GuiItemOpenGui(this, 1, 5, MaterialUtils.getMaterial("WORKBENCH"),
					Message.getTranslation("settings.skyblock", user.getLang()), "settings.skyblock"));
		}
	}

	/**
	 * Maps the current item count to a cell in a grid five columns wide, starting at column 3, row
	 * 3. With 7 items, y is 7/5 = 1 and x is 7 - 5 = 2, giving {5, 4}. Every item already in the
	 * menu counts, not just those in this grid.
	 */
	public int[] getNewXAndY() {
		int size = getItems().size();

		int y = size / 5;
		int x = size - (y * 5);

		return new int[] { x + 3, y + 3 };
	}
}
