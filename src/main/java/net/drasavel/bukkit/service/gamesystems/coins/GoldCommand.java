/*
 * Chat command that shows the sender their gold balance, with the balance lookup and reply run on
 * AsyncScheduler rather than on the command thread.
 */
package net.drasavel.bukkit.service.gamesystems.coins;

import net.drasavel.bukkit.api.coins.CoinsService;
import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.AsyncScheduler;

import org.bukkit.entity.Player;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GoldCommand extends BukkitCommand {

	@Autowired
	private CoinsService coinsService;

	public GoldCommand() {
		// No permission is required, and two aliases are registered.
		super("gold", null, "монеты", "золото");
	}

	@Override
	public void execute(CommandEvent event) {
		// The cast requires the sender to be a player; any other sender raises ClassCastException.
		Player player = (Player) event.getSender();
		int playerId = Session.getSession(player).getId();
		AsyncScheduler.run(() -> {
			int gold = this.coinsService.getCoins(playerId, "gold");
			Session.getSession(player).sendTranslation("command.gold.chat", "{gold}", String.valueOf(gold));
		});
	}
}
