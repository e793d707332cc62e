/*
 * Shows one stored mail as a map icon in a mail menu. Its text is built once in the constructor. A
 * right click deletes the mail through the mail service and removes the icon, and a left click
 * sends the text to the player in chat.
 */
package net.drasavel.bukkit.service.messaging.mail.gui;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.service.messaging.mail.Mail;
import net.drasavel.bukkit.service.messaging.mail.MailService;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemMail extends GuiItem {
	private final MailService mailService = MailService.getInstance();
	private final Mail mail;

	GuiItemMail(GuiMenu guiMenu, int pos, Mail mail, String format, String moder) {
		super(guiMenu, pos, MaterialUtils.getMaterial("MAP"));
		this.mail = mail;
		// A mail whose sender is "admin" shows the given moderator label instead of the raw sender
		// name.
		String senderMail = mail.getSender().equals("admin") ? moder : mail.getSender();
		// Each line of the body moves onto its own line and starts with a space and the §7 color
		// code, so "a\nb" becomes "\n §7a\n §7b".
		String textMail = "\n §7" + mail.getText().replace("\n", "\n §7");
		setText(format
				.replace("%sender%", senderMail)
				.replace("%time%", mail.getTime(getSession().getLang()))
				.replace("%text%", textMail)
				+ "\n\n" + Message.getTranslation("гуиитеммейл_пкм_лкм", getSession().getLang())
		);
	}


	@Override
	public void click(InventoryClickEvent event) {
		if (event.getClick().equals(ClickType.RIGHT)) {
			mailService.deleteMail(getSession(), mail.getId());
			getSession().sendTranslation("письмо_удалено");
			getGuiMenu().removeItem(this);
		} else if (event.getClick() == ClickType.LEFT) {
			getPlayer().sendMessage(getText());
		}
	}
}
