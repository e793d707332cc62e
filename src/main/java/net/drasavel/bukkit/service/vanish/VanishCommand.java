/*
 * Handles the vanish command for player senders. With a first argument of "list" in any case, and
 * the list permission, it prints every session carrying vanish metadata. Otherwise it toggles the
 * sender between hidden and shown through VanishService, which owns the metadata, the visibility
 * changes and the cross-server publishing.
 */
package net.drasavel.bukkit.service.vanish;

import java.util.Collection;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Session;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.stereotype.Component;

@Component
public class VanishCommand extends BukkitCommand {

    private final VanishService vanishService;

    public VanishCommand(VanishService vanishService) {
        super("vanish", "drasavel.libs.command.vanish", "van", "invisible", "скрыться", "ваниш");
        this.vanishService = vanishService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        // The cast to Player on the next line relies on this check stopping non-player senders.
        event.requireSenderPlayer();
        Player player = (Player) sender;
        if (args.length > 0 && args[0].toLowerCase().equals("list")) {
            event.requirePermission("drasavel.libs.command.vanish.list");

            StringBuilder mess = new StringBuilder("§eVanish players:\n");
            // All flagged sessions are listed, the sender included. The distance suffix is added
            // only for other players in the same world, because Location.distance throws across
            // worlds. For example, a vanished player 37.8 blocks away shows as "Name (37m)", since
            // the int cast truncates.
            Session.getSessions().stream()
                    .filter(session -> session.hasMetadata("vanish"))
                    .forEach(session -> {
                        mess.append(" §a- ").append(session.getPlayer().getDisplayName());
                        if (session.getPlayer().getWorld().equals(player.getWorld())
                                && !session.getPlayer().equals(player)) {
                            mess.append(" (").append((int) session.getPlayer().getLocation().distance(player.getLocation())).append("m)");
                        }
                        mess.append("\n");
                    });
            sender.sendMessage(mess.toString());
        } else {
            Session session = Session.getSession(player);

            // The metadata flag is the only state consulted for the toggle. showPlayer and
            // hidePlayer each update it themselves.
            if (session.hasMetadata("vanish")) {
                vanishService.showPlayer(player);
            } else {
                vanishService.hidePlayer(player);
            }
        }
    }
}
