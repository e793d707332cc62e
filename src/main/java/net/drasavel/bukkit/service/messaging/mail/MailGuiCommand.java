/*
 * Player command "mailgui" with aliases, created only when a MailService bean exists, that opens
 * the mail list GUI for the sender.
 */
package net.drasavel.bukkit.service.messaging.mail;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.messaging.mail.gui.IndividualGuiMenuMailList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(MailService.class)
@Component
public class MailGuiCommand extends BukkitCommand {

	@Autowired
	private GuiService guiService;

	MailGuiCommand() {
		super("mailgui", null, "mailui", "менюпочты");
	}

	@Override
	public void execute(CommandEvent event) {
		event.requireSenderPlayer();
		// The page type was registered by MailService at init, which the ConditionalOnBean guard
		// makes sure exists.
		guiService.openGuiPages(event.getSession(), IndividualGuiMenuMailList.class);
	}
}
