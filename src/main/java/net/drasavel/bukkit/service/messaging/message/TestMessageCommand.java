/*
 * Prints a message key's translation for testing. With one argument the key is echoed back; with a
 * second argument of ru/rus or en/eng the key is sent translated with Lang.RU or Lang.EN.
 */
package net.drasavel.bukkit.service.messaging.message;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.command.CommandSender;
import org.springframework.stereotype.Component;

@Component
public class TestMessageCommand extends BukkitCommand {

	public TestMessageCommand() {
		super("testmessage", "drasavel.libs.command.testmessage", "testmsg");
	}

	@Override
	public Collection<String> tab(CommandEvent event) {
		return null;
	}

	@Override
	public void execute(CommandEvent event) {
		String[] args = event.getArgs();
		CommandSender sender = event.getSender();


		// Any other argument count, including none, shows the command help.
		switch (args.length) {
			case 1:
				sender.sendMessage("key:" + args[0]);
				break;
			case 2:
				switch (args[1]) {
					case "ru":
					case "rus":
						sender.sendMessage(Message.getTranslation(args[0], Lang.RU));
						// Returning here instead of breaking keeps a known language from reaching
						// the help case below.
						return;
					case "en":
					case "eng":
						sender.sendMessage(Message.getTranslation(args[0], Lang.EN));
						return;
				}
				// unknown language falls through to the help message
			default:
				sendCommandHelp(event.getSession());
		}

	}

}
