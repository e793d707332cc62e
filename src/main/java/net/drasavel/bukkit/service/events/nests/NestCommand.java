/*
 * Handles the "nest" command and its tab completion. "create <type>" adds a nest at the player's
 * position through NestsService, and "remove" deletes the nest that LocationUtils.min picks for
 * that position.
 */
package net.drasavel.bukkit.service.events.nests;

import java.util.Arrays;
import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.events.nests.nests.Nest;
import net.drasavel.bukkit.util.LocationUtils;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NestCommand extends BukkitCommand {
    public NestCommand() {
        super("nest", "drasavel.spawnskyblock.command.events");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        event.getSender();
        // Tab completion is offered only with the command's permission.
        event.requirePermission("drasavel.spawnskyblock.command.events");
        if (args.length == 1) {
            return Arrays.asList("create", "remove");
        } else if (args.length == 2) {
            // Types are listed only while the service is enabled, since onEnable fills them only
            // then.
            return NestsService.getInstance().getNestTypes();
        }
        // No suggestions past the second argument.
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        event.requireSenderPlayer();
        // The cast relies on requireSenderPlayer having passed.
        Player player = (Player) sender;
        Session session = Session.getSession(player);
        if (args.length == 0) {
            this.sendCommandHelp(event.getSession());
            return;
        }
        Location loc = player.getLocation();
        NestsService nestService = NestsService.getInstance();
        if (args[0].equalsIgnoreCase("create")) {
            event.requireSize(2);
            String type = args[1];
            // The type must match a listed type exactly, though subcommand names ignore case.
            if (nestService.getNestTypes().contains(type)) {
                nestService.createNest(loc, type);
                sender.sendMessage("key:гнездо_создано");
            } else {
                sender.sendMessage("key:неверный_тип_гнезда");
            }
            return;
        }
        if (args[0].equalsIgnoreCase("remove")) {
            // Compares each nest's spawn location against the player's location; a null result is
            // treated as no nests existing.
            Nest nest = LocationUtils.min(loc, nestService.getNests(), Nest::getSpawnLocation);
            if (nest == null) {
                session.sendTranslation("гнезд_нет");
                return;
            }
            nestService.removeNest(nest);
            session.sendTranslation("гнездо_удалено");
            return;
        }

        // Any other first argument is reported as unknown.
        event.sendArgumentNotFound();
    }
}
