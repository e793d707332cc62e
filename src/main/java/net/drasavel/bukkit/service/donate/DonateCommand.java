/*
 * Registers a player command under "ranks" with a list of aliases that opens the ranks menu for
 * the sender. The class is only created when a DonateService bean exists, and it is excluded from
 * profiles matching the "survival-grief.*" regex. Tab completion offers nothing of its own.
 */
package net.drasavel.bukkit.service.donate;

import java.util.Collection;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.donate.gui.ranks.IndividualGuiMenuRanks;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.core.api.PreventProfile;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(DonateService.class)
@PreventProfile(value = {"survival-grief.*"}, regex = true)
@Component
public class DonateCommand extends BukkitCommand {

	@Autowired
	private GuiService guiService;

	public DonateCommand() {
		super("ranks", null, "vip", "premium", "pro", "guru", "master", "legend", "донат", "store", "donat", "donate", "hack");
	}

	@Override
	public Collection<String> tab(CommandEvent event) {
		String[] args = event.getArgs();
		CommandSender sender = event.getSender();
		return null;
	}

	@Override
	public void execute(CommandEvent event) {
		// The cast to Player on the session lookup below relies on this check having passed.
		event.requireSenderPlayer();

		CommandSender sender = event.getSender();

		Session session = Session.getSession((Player) sender);
		// The class key used here is one of the keys that DonateService.reload registers a factory
		// under.
		guiService.openGui(session, IndividualGuiMenuRanks.class);
	}

}
