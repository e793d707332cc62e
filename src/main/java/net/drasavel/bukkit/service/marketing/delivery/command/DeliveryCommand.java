/*
 * Player command that opens the "deliveryman" GUI for the sender. It is registered under many
 * aliases with a null permission argument, and exists only when a DeliveryManService bean does.
 */
package net.drasavel.bukkit.service.marketing.delivery.command;

import java.util.List;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.marketing.delivery.DeliveryManService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(DeliveryManService.class)
@Component
public class DeliveryCommand extends BukkitCommand {

	/**
	 * Field-injected, so it is not yet set while the constructor runs; only execute uses it.
	 */
	@Autowired
	private GuiService guiService;

	public DeliveryCommand() {
		super("delivery", null, "vote", "votes", "deliveryman", "v", "free", "халява","фри","hack","sigma","reward","combo");
	}

	@Override
	public List<String> tab(CommandEvent e) {
		// Returns null for every argument position.
		return null;
	}

	@Override
	public void execute(CommandEvent e) {
		e.requireSenderPlayer();

		guiService.openGui(e.getSession(), "deliveryman");
	}
}
