/*
 * Teleports a player back to the location stored in their session under "back".
 * SafeTeleportService records that value for plugin-caused teleports, and this command is
 * registered only when that service bean exists.
 */
package net.drasavel.bukkit.service.player.safeteleport;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(SafeTeleportService.class)
@Component
public class BackCommand extends BukkitCommand {

	public BackCommand() {
		super("back", "drasavel.libs.command.back", "назад");
	}

	@Override
	public Collection<String> tab(CommandEvent event) {
		return null;
	}

	@Override
	public void execute(CommandEvent event) {
		event.requireSenderPlayer();

        Player player = event.getPlayer();
        Location back = (Location) Session.getSession(player).getMetadata("back");

        if (back == null) {
            Session.getSession(player).sendTranslation("вы_еще_не_телепортировались");
            return;
        }

		// A single-argument Bukkit teleport has the PLUGIN cause, so this jump records the current
		// spot as the new "back". Repeated use therefore swaps between two places.
		player.teleport(back);
	}
}
