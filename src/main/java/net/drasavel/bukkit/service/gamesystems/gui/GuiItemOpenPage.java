/*
 * Arrow button that opens another page of a paged menu for the player who clicks it. Its label is
 * a translated string, and which string is used depends on whether the target page is after the
 * current one.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemOpenPage extends GuiItem {
	private final GuiPage page;
	
	private final int open;
	GuiItemOpenPage(GuiPage page,int open,int x) {
		super(page,x,page.getGuiMenu().getInventorySize(),new ItemStack(MaterialUtils.getMaterial("ARROW")));
		this.page=page;
		this.open=open;
		// For example, going from page 0 to page 1 picks the next-page text with %page% as 2,
		// because pages count from zero but are shown counting from one.
		setText(Message.getTranslation(open>page.getPage()?"гуи_меню_следующая_страница":"гуи_меню_предыдущая_страница", getSession().getLang(), "%page%", String.valueOf(open+1)));
	}
	/**
	 * Takes the label language as an argument instead of reading it from the session.
	 */
	GuiItemOpenPage(GuiPage page,int open,int x,Lang lang) {
		super(page,x,page.getGuiMenu().getInventorySize(),new ItemStack(MaterialUtils.getMaterial("ARROW")));
		this.page=page;
		this.open=open;
		setText(Message.getTranslation(open>page.getPage()?"гуи_меню_следующая_страница":"гуи_меню_предыдущая_страница", lang, "%page%", String.valueOf(open+1)));
	}
	@Override
	public void click(InventoryClickEvent event) {
        // Casts whoever clicked to Player and opens the stored page index for that player's
        // session.
        page.getGuiMenu().openPage(Session.getSession((Player) event.getWhoClicked()),open);
	}

}
