/*
 * Admin command that places and deletes nests at the sender's position. One permission is given to
 * the base class and is checked again for tab completion. "create <type>" accepts only the types
 * NestsService currently lists and leaves creation to that service. "remove" deletes the nest
 * chosen by LocationUtils.min from the spawn locations, relative to the player. All nest state
 * lives in NestsService and is reached through its static instance, so the service must already be
 * constructed.
 */
package net.drasavel.bukkit.service.nests;

import java.util.Arrays;
import java.util.Collection;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.nests.nests.Nest;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.core.api.Message;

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

        // Throws out before any suggestions are offered, so users without the permission get no
        // completions.
        event.requirePermission("drasavel.spawnskyblock.command.events");
        if (args.length == 1) return Arrays.asList("create", "remove");
        // These types are filled only when the service is enabled, so the list stays empty until
        // that has happened once.
        if (args.length == 2) return NestsService.getInstance().getNestTypes();
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        event.requireSenderPlayer();
        Player player = (Player)sender;
        Session session = Session.getSession(player);

        // With no arguments the command only prints its description and changes nothing.
        if (args.length == 0) {
            sender.sendMessage(Message.getTranslation("описание_команды_halloween", event.getSenderLang()));
            return;
        }

        Location loc = player.getLocation();
        NestsService nestService = NestsService.getInstance();

        // Subcommand names ignore case. For example, "CREATE" works the same as "create".
        if (args[0].equalsIgnoreCase("create")) {
            // Ensures that args[1] exists before it is read.
            event.requireSize(2);

            String type = args[1];
            // The type check is case-sensitive, so "Winter" is rejected even though "winter" is
            // valid.
            if (nestService.getNestTypes().contains(type)) {
                nestService.createNest(loc, type);
                sender.sendMessage("key:гнездо_создано");
            } else {
                sender.sendMessage("key:неверный_тип_гнезда");
            }

            return;
        }

        if (args[0].equalsIgnoreCase("remove")) {
            // Chooses the nest by its spawn location relative to the player. A null result is
            // reported to the player as no nests.
            Nest nest = LocationUtils.min(loc, nestService.getNests(), Nest::getSpawnLocation);

            if (nest == null) {
                session.sendTranslation("гнезд_нет");
                return;
            }

            nestService.removeNest(nest);
            session.sendTranslation("гнездо_удалено");

            return;
        }

        // Reached for any first argument other than create or remove.
        event.sendArgumentNotFound();
    }
}
