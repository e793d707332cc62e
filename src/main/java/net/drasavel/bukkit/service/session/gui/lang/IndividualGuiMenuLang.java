/*
 * Builds a four-row language menu for one session. Row 2 starts at column 2 with one button per
 * value of Lang.getValues(), each showing a skull texture from a per-language map. A link button
 * to a translation project follows directly after the last language, and a back button returns to
 * the "settings" menu. All labels are translated into the session's current language.
 */
package net.drasavel.bukkit.service.session.gui.lang;

import java.util.EnumMap;
import java.util.Map;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemOpenURL;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuLang extends IndividualGuiMenu {

	public IndividualGuiMenuLang(String gui, Session user) {
		super(gui, user, 4, Message.getTranslation("меню_настройка_языка", user.getLang()));

		// EnumMap keyed by Lang: only RU and EN get a texture here, so any other language gets a
		// plain skull.
		Map<Lang, String> skins = new EnumMap<>(Lang.class);
		skins.put(Lang.RU,
				"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTZlYWZlZjk4MGQ2MTE3ZGFiZTg5ODJhYzRiNDUwOTg4N2UyYzQ2MjFmNmE4ZmU1YzliNzM1YTgzZDc3NWFkIn19fQ==");
		skins.put(Lang.EN,
				"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTE3MDFmMjE4MzVhODk4YjIwNzU5ZmIzMGE1ODNhMzhiOTk0YWJmNjBkMzkxMmFiNGNlOWYyMzExZTc0ZjcyIn19fQ==");

		// x advances once per language, so the link button lands right after the last one. With
		// two languages the buttons sit at columns 2 and 3, and the link at 4.
		int x = 2;
		for (Lang lang : Lang.getValues()) {
			String skin = skins.get(lang);
			// languages without a dedicated skin fall back to a plain player head
			addItem(new GuiItemLang(this, x, 2,
					skin == null ? ItemStackUtils.createPlayerSkull() : ItemStackUtils.createSkinSkullByValue(skin),
					lang));
			x++;
		}

		addItem(new GuiItemOpenURL(this, x, 2,
				ItemStackUtils.createSkinSkullByValue(
						"ewogICJ0aW1lc3RhbXAiIDogMTYwMzM3MTQ0NzY5NywKICAicHJvZmlsZUlkIiA6ICIwMTk1M2U4NDA4MTY0YTljYjY5MTg3YWI3ZjZiN2NjYyIsCiAgInByb2ZpbGVOYW1lIiA6ICJCb29wZXJyIiwKICAic2lnbmF0dXJlUmVxdWlyZWQiIDogdHJ1ZSwKICAidGV4dHVyZXMiIDogewogICAgIlNLSU4iIDogewogICAgICAidXJsIiA6ICJodHRwOi8vdGV4dHVyZXMubWluZWNyYWZ0Lm5ldC90ZXh0dXJlLzFiMzUxMDQ5YzgxOGE2NTg3YzU1NGJkMDI5OWNkMDQzMTM5NDgzZTNkNDAwYTYxZTBmMjZiNTY2N2Q0ZmZlNDIiCiAgICB9CiAgfQp9"),
				"https://translate.example/projects/game/game/",
				"гуи_предмет_язык_помоги_перевести"));

		// No position is passed here, so GuiItemBack decides where the back button goes.
		addItem(new GuiItemBack(this, "settings"));
	}
}
