package net.drasavel.bukkit.service.events.clickevent.command;

import java.util.List;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.events.clickevent.ClickEventService;

public class ClickEventCommand extends BukkitCommand {
	public ClickEventCommand() {
		super("event", null, "halloween", "christmas", "newyear");
	}

	@Override
	public List<String> tab(CommandEvent e) {
		e.getArgs();
		e.getSender();

		// No custom tab completions.
		return null;
	}

	@Override
	public void execute(CommandEvent e) {
		e.getArgs();
		e.getSender();

		// Checked before getSession, because the GUI opens for the sender's session.
		e.requireSenderPlayer();

		// Opens the GUI registered as "clickevent_gui", built anew so that the leave button shows
		// once the player plays.
		ClickEventService.getInstance().getGuiService().reloadGuiPages(e.getSession(), "clickevent_gui");
		ClickEventService.getInstance().getGuiService().openGui(e.getSession(), "clickevent_gui");

	}
}
