/*
 * Builds one language button for the language menu. Its label joins the language's translated name
 * with the share of messages translated into it, read from the message service's reload
 * statistics. It glows when it matches the session's language, and a click switches the language
 * and rebuilds the menu.
 */
package net.drasavel.bukkit.service.session.gui.lang;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.session.SessionService;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.service.message.ReloadLangStatistic;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemLang extends GuiItem {

	private final Lang lang;

	public GuiItemLang(IndividualGuiMenu individualGuiMenu, int x, int y, ItemStack stack, Lang lang) {
		super(individualGuiMenu, x, y, stack);
		this.lang = lang;
		Lang playerLang = individualGuiMenu.getSession().getLang();
		// computeIfAbsent stores a new statistic for a language that has none yet, so the lookup
		// never yields null.
		double percent = SessionService.getInstance().getMessageService().getReloadLangStatistics()
				.computeIfAbsent(lang, v -> new ReloadLangStatistic()).getTranslatePercent();
		// The percent is a fraction that is scaled and truncated: 0.876 becomes 87.
		setText(Message.getTranslation("гуи_предмет_язык_" + lang.getName(), playerLang) + '\n'
				+ Message.getTranslation("гуи_предмет_язык_переведено", playerLang, "{percent}",
						String.valueOf((int) (percent * 100))));
		if (playerLang.equals(this.lang)) {
			setEnchantEffect(true);
		}
	}

	@Override
	public void click(InventoryClickEvent event) {
		event.setCancelled(true);
		Session user = getSession();
		user.getPlayer().closeInventory();
		user.setLang(lang);
		guiService.openGui(user, "lang");
	}
}
