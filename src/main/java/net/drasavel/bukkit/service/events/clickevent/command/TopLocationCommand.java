/*
 * Command "click-event-top" stores the sender's position, lowered by 1.5 blocks, as the current
 * event's top location in config, then replies with a message key.
 */
package net.drasavel.bukkit.service.events.clickevent.command;

import java.util.List;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.events.clickevent.ClickEventService;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TopLocationCommand extends BukkitCommand {
	public TopLocationCommand() {
		super("click-event-top", "*");
	}

	@Override
	public List<String> tab(CommandEvent e) {
		e.getArgs();
		e.getSender();

		return null;
	}

	@Override
	public void execute(CommandEvent e) {
		e.getArgs();
		CommandSender sender = e.getSender();

		e.requireSenderPlayer();

		// The clone keeps the player's own Location unchanged by add. The cast relies on
		// requireSenderPlayer running first. Example: a player standing at y 64.0 saves y 62.5.
		ClickEventService.getInstance().getCurrentEvent().setTopLocation(((Player) sender).getLocation().clone().add(0,-1.5,0));
		sender.sendMessage("key:локация_сохранена");
	}
}
