/*
 * Registers the donateshop command and its aliases, which open a gold shop menu by its GUI key.
 * Tab completion and argument checking both read the key list fresh from GoldShopService on each
 * call, so only a configured key opens a menu. The bean is created only when a GoldShopService
 * bean is present.
 */
package net.drasavel.bukkit.service.marketing.goldshop;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;

import org.bukkit.entity.Player;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(GoldShopService.class)
@Component
public class ShopCommand extends BukkitCommand {
	@Autowired
	private GoldShopService shopService;
	@Autowired
	private GuiService guiService;

	public ShopCommand() {
		super("donateshop", null, "shopdonate", "goldshop", "shopgold");
	}

	@Override
	public Collection<String> tab(CommandEvent event) {
		return shopService.getShops().stream().map(Shop::getKeyGui).collect(Collectors.toList());
	}

	@Override
	public void execute(CommandEvent event) {
		event.requireSenderPlayer();
		Player player = (Player) event.getSender();
		Session session = Session.getSession(player);
		// Exactly one argument is accepted. No argument, extra arguments or an unknown key all
		// fall through to the not-found reply.
		if(event.getArgs().length == 1){
			List<String> availableArgs = shopService.getShops().stream().map(Shop::getKeyGui).collect(Collectors.toList());
			if(availableArgs.contains(event.getArgs()[0])) {
				guiService.openGui(session, event.getArgs()[0]);
				return;
			}
		}
		event.sendArgumentNotFound();
	}
}
