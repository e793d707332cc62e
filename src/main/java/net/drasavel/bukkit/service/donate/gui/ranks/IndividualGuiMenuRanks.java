/*
 * Builds a per-session menu whose title is the "donate_gui_главная" translation in the session's
 * language. The menu holds six items, and each one opens a URL. Four are placed at positions
 * (2,2), (4,2), (6,2) and (8,2), and two at (3,4) and (7,4).
 */
package net.drasavel.bukkit.service.donate.gui.ranks;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemOpenURL;
import net.drasavel.core.api.Message;

import org.bukkit.Material;

public class IndividualGuiMenuRanks extends IndividualGuiMenu {

	/**
	 * This (String, Session) signature matches the BiFunction that DonateService registers as
	 * IndividualGuiMenuRanks::new.
	 */
	public IndividualGuiMenuRanks(String key, Session session) {
		super(key, session, 5, Message.getTranslation("donate_gui_главная", session.getLang()));

		addItem(new GuiItemOpenURL(this, 2, 2, Material.GOLD_INGOT, "https://shop.example/personal/shop/pay/1", "donate.pro"));
		addItem(new GuiItemOpenURL(this, 4, 2, Material.EMERALD, "https://shop.example/personal/shop/pay/2", "donate.guru"));
		addItem(new GuiItemOpenURL(this, 6, 2, Material.DIAMOND, "https://shop.example/personal/shop/pay/3", "donate.master"));
		addItem(new GuiItemOpenURL(this, 8, 2, Material.TOTEM_OF_UNDYING, "https://shop.example/personal/shop/pay/4", "donate.legend"));


		addItem(new GuiItemOpenURL(this, 3, 4, Material.ENCHANTED_BOOK, "https://shop.example/shop", "donate.store"));
		addItem(new GuiItemOpenURL(this, 7, 4, Material.BOOK, "https://vk.com/example", "donate.help"));

	}

}
