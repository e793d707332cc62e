/*
 * Builds the six-row settings menu for one session, with commands for the sidebar and suffixes,
 * links to the language and special-status menus, the chat-format flag and the auto-login switch.
 * Some items depend on context. The premium switch is added later on the main thread, and only if
 * the Mojang service finds a UUID for the player's name. The media entry needs a permission, and
 * the skyblock entry appears only on skyblock servers. getNewXAndY turns the current item count
 * into a grid position.
 */
package net.drasavel.bukkit.service.player.session.gui.settings;

import java.util.UUID;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemCommand;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemOpenGui;
import net.drasavel.bukkit.service.player.session.SessionService;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

public class IndividualGuiMenuSettings extends IndividualGuiMenu {

	public IndividualGuiMenuSettings(String key, Session session) {
		super(key, session, 6, Message.getTranslation("settings.settings_title", session.getLang()));

		// One service instance provides both the chat service and the Mojang lookup used below.
		SessionService instance = SessionService.getInstance();

		addItem(new GuiItemCommand(this, 1, 1, MaterialUtils.getMaterial("PAPER"),
				Message.getTranslation("settings.sidebar", session.getLang()), "/sidebar", false));

		addItem(new GuiItemOpenGui(this, 4, 4, ItemStackUtils.createSkinSkullByValue(
				"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTE3MDFmMjE4MzVhODk4YjIwNzU5ZmIzMGE1ODNhMzhiOTk0YWJmNjBkMzkxMmFiNGNlOWYyMzExZTc0ZjcyIn19fQ=="),
				Message.getTranslation("settings.language", session.getLang()), "lang"));

		addItem(new GuiItemFlagTextFormat(this, 3, 3, instance.getChatService()));

		addItem(new GuiItemAutoLogin(this, 5, 2));

		// The Mojang lookup runs off the main thread, and the premium switch is added only after
		// it returns, so it can appear after the rest of the menu is built.
		AsyncScheduler.run(() -> {
			UUID uuid = instance.getMojangService().getUuid(session.getPlayer().getName());
			// A null UUID means no premium switch is added at all.
			if (uuid != null) {
				Scheduler.run(() -> {
					addItem(new GuiItemPremiumLogin(this, 9, 1));
				});
			}
		});

		addItem(new GuiItemOpenGui(this, 6, 4, MaterialUtils.getMaterial("FENCE_GATE"),
				Message.getTranslation("settings.special_status", session.getLang()), "special.status"));

		addItem(new GuiItemCommand(this, 7, 3, MaterialUtils.getMaterial("NAME_TAG"),
				Message.getTranslation("settings.suffixes", session.getLang()), "/suffixes", false));

		// This entry needs the drasavel.libs.stream permission. It opens its menu by class rather
		// than by key.
		if (session.hasPermission("drasavel.libs.stream")) {
			GuiItemOpenGui youtube = new GuiItemOpenGui(this, 9, 6, MaterialUtils.getMaterial("BEACON"),
					Message.getTranslation("settings.media", session.getLang(), "{group}",
							Message.getTranslation("префикс_youtube", session.getLang())),
					IndividualGuiMenuMediaControl.class);
			addItem(youtube);
		}

		// Decided once, from the current server name, when the menu is built.
		if (GameType.SKY_BLOCK.has(ServerUtils.CURRENT_SERVER_NAME)) {
			addItem(new GuiItemOpenGui(this, 1, 5, MaterialUtils.getMaterial("WORKBENCH"),
					Message.getTranslation("settings.skyblock", session.getLang()), "settings.skyblock"));
		}
	}
	/**
	 * Maps the item count onto a grid five columns wide that starts at 3,3. For example, with 7
	 * items y = 7 / 5 = 1 and x = 7 - 5 = 2, which returns {5, 4}.
	 */
	public int[] getNewXAndY() {
		int size = getItems().size();
		int y = size / 5;
		// This is the count modulo 5, so the returned x runs from 3 to 7.
		int x = size - y * 5;
		return new int[] { x + 3, y + 3 };
	}
}
