/*
 * Permission-gated command that credits a named online player with gold and thanks them. It takes
 * a player name and an amount. The gold is added on AsyncScheduler, while the reward sound and
 * thank-you book are shown right away without waiting for the addition to finish. The command is
 * registered only when a CoinsService bean exists.
 */
package net.drasavel.bukkit.service.gamesystems.coins;

import java.util.Collection;

import net.drasavel.bukkit.api.coins.CoinsService;
import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(CoinsService.class)
@Component
public class GiveRewardCommand extends BukkitCommand {

	@Autowired
	private CoinsService coinsService;

	public GiveRewardCommand() {
		// The second argument is the permission node needed to run the command.
		super("givereward", "drasavel.libs.command.givereward");
	}

	@Override
	public Collection<String> tab(CommandEvent event) {
		String[] args = event.getArgs();
		CommandSender sender = event.getSender();
		switch (args.length) {
			case 1:
				return event.defaultTabComplete();
			case 2:
				// No completions are offered for the amount; the sender gets a hint message
				// instead.
				sender.sendMessage("key:подсказка_введите_число");
				return null;
			default:
				return null;
		}
	}

	@Override
	public void execute(CommandEvent event) {
		String[] args = event.getArgs();
		CommandSender sender = event.getSender();
		switch (args.length) {
			case 2:
				try {
					Session session = Session.getSession(args[0]);
					// A non-numeric amount jumps to the catch and reports a command error.
					int amount = Integer.parseInt(args[1]);
					if (session != null) {
						Player player = Bukkit.getPlayer(args[0]);
						AsyncScheduler.run(() -> {
							this.coinsService.addCoins(session.getId(), "gold", amount);
						});
						PlayerUtils.sendSoundMegaReward(player);
						PlayerUtils.openBook(session, Message.getTranslation("спс_за_донат", session.getLang(), "{amount}", String.valueOf(amount)));
					} else {
						sender.sendMessage("key:error.игрок_не_найден");
					}
					// Both branches break, so only argument counts other than two reach the help
					// message.
					break;
				} catch (NumberFormatException e) {
					sender.sendMessage("key:error.команда");
					break;
				}
			default:
				this.sendCommandHelp(event.getSession());
		}
	}
}
