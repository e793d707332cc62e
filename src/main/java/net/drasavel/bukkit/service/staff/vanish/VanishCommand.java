/*
 * Registers the vanish command, which toggles the sender's hidden state through VanishService or,
 * with the argument list, prints every online session that carries vanish metadata. The toggle
 * reads the same session metadata key that VanishService sets and removes, so the command and the
 * service must agree on that key.
 */
package net.drasavel.bukkit.service.staff.vanish;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.stereotype.Component;

@Component
public class VanishCommand extends BukkitCommand {

    private final VanishService vanishService;

    public VanishCommand(VanishService vanishService) {
        // Command name first, then the base permission, then the aliases accepted in place of the
        // name.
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
        // Must run before the cast below, because the cast assumes the sender is a Player.
        event.requireSenderPlayer();
        Player player = (Player) sender;

        // The match ignores case, so LIST and List also work; any other first argument falls
        // through to the toggle.
        if (args.length > 0 && args[0].toLowerCase().equals("list")) {
            event.requirePermission("drasavel.libs.command.vanish.list");
            StringBuilder mess = new StringBuilder("§eVanish players:\n");
            Session.getSessions()
                    .stream()
                    .filter(session -> session.hasMetadata("vanish"))
                    .forEach(session -> {
                        mess.append(" §a- ").append(session.getPlayer().getDisplayName());
                        if (session.getPlayer().getWorld().equals(player.getWorld()) && !session.getPlayer().equals(player)) {
                            // Distance is shown only for other players in the sender's world and
                            // is truncated to whole blocks, e.g. 12.7 becomes 12.
                            mess.append(" (").append((int) session.getPlayer().getLocation().distance(player.getLocation())).append("m)");
                        }
                        mess.append("\n");
                    });
            sender.sendMessage(mess.toString());
            return;
        }

        Session session = Session.getSession(player);
        if (session.hasMetadata("vanish")) {
            this.vanishService.showPlayer(player);
        } else {
            this.vanishService.hidePlayer(player);
        }
    }
}
