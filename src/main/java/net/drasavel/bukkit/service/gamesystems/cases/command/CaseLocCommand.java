/*
 * Lets a player manage the altar locations held in CaseService's map. Players can list them with
 * 1-based indices, add the location of the ender crystal or block they look at, remove the altar
 * nearest to them, or teleport to one by index. Tab completion offers the subcommand names and,
 * after "tp", the valid indices. The list, tab and tp numbering all come from iterating the map's
 * key set, so they agree only while that iteration order stays the same between calls. Add and
 * remove each change the map and then call saveChestLoc to store the result.
 */
package net.drasavel.bukkit.service.gamesystems.cases.command;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.cases.CaseService;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.core.api.PreventProfile;
import net.drasavel.core.util.CollectionUtils;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@PreventProfile(value = {"2b2t.*", "survival-lucky.*"}, regex = true)
public class CaseLocCommand extends BukkitCommand {

    @Autowired
    private CaseService caseService;

    // These names are returned unchanged for the first argument's completion. Matching in execute
    // ignores case.
    private final List<String> subCommands = Arrays.asList("list", "add", "tp", "remove");

    public CaseLocCommand() {
        super("caseloc", "drasavel.cases.command.caseloc");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        if(args.length == 1) {
            return subCommands;
        } else if (args.length == 2 && args[0].equalsIgnoreCase("tp")) {
            // With 3 altars, range(1, 4) gives "1", "2", "3", which are the 1-based indices that
            // tp accepts.
            return IntStream.range(1, caseService.getAltarLocations().size() + 1).mapToObj(String::valueOf).collect(Collectors.toList());
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        // This must come before the cast on the next line, because the sender is cast to Player
        // without a check.
        event.requireSenderPlayer();
        Session session = Session.getSession((Player) sender);

        if(args.length == 0) {
            session.sendTranslation("command.help.caseloc");
            return;
        }

        if (args[0].equalsIgnoreCase("list")) {
            StringBuilder list = new StringBuilder("§eLocs:\n");

            // Numbering starts at 1, so the printed index is the number tp expects.
            int i = 1;
            for (Location location : caseService.getAltarLocations().keySet()) {
                list.append("§a - ").append(i++).append(": ").append(location.getWorld().getName()).append(" ").append(location.getX()).append(" ").append(location.getY()).append(" ").append(location.getZ()).append("\n");
            }

            sender.sendMessage(list.toString());
            return;
        }

        if (args[0].equalsIgnoreCase("add")) {
            // An ender crystal within 20 of the player's sight takes priority. Any other entity,
            // or no entity, falls back to the targeted block's location.
            Entity targetEntity = event.getPlayer().getTargetEntity(20);
            Location location;
            if (targetEntity instanceof EnderCrystal) {
                location = targetEntity.getLocation();
            } else {
                location = event.getTargetBlock().getLocation();
            }

            // Bukkit Location equality compares world, coordinates, yaw and pitch, so only an
            // exact match is reported as a duplicate.
            if (caseService.getAltarLocations().containsKey(location)) {
                event.sendValueAlreadyExists(location.getX() + " " + location.getY() + " " + location.getZ());
                return;
            }

            // The map's value is always true when an altar is added here.
            caseService.getAltarLocations().put(location, true);
            caseService.saveChestLoc();
            session.sendTranslation("case.chat.алтарь_добавлен");
            return;
        }

        if (args[0].equalsIgnoreCase("remove")) {
            // This picks the altar nearest to the player's position. A null result means nothing
            // is removed and nothing is saved.
            Location min = LocationUtils.min(event.getPlayer().getLocation(), caseService.getAltarLocations().keySet(), Location::clone);
            if (min == null) {
                session.sendTranslation("case.chat.алтарей_в_мире_нет");
                return;
            }

            caseService.getAltarLocations().remove(min);
            caseService.saveChestLoc();
            session.sendTranslation("case.chat.алтарь_удален");
            return;
        }

        if (args[0].equalsIgnoreCase("tp")) {
            // This runs before requireSize, so an empty map reports that there are no altars even
            // when no index was given.
            if (caseService.getAltarLocations().isEmpty()) {
                session.sendTranslation("case.chat.алтарей_нет");
                return;
            }

            event.requireSize(2);
            int i = event.parseInt(args[1]);
            // For example, with 3 altars, "tp 3" passes the check and reads key-set position 2
            // after the i - 1 shift.
            event.requireRange(i, 1, caseService.getAltarLocations().size());
            Location location = CollectionUtils.get(caseService.getAltarLocations().keySet(), i - 1);
            session.getPlayer().teleport(location);
            return;
        }

        // Reached for any first argument other than the four subcommands.
        event.sendArgumentNotFound();
    }
}
