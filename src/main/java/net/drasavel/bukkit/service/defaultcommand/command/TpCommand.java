/*
 * Teleports the sending player through SafeTeleportService.teleportIgnore, choosing the behaviour
 * by argument count. With one argument the target is a named online player, or position (0, 100,
 * 0) in a named world. Three arguments are coordinates in the current world; four are a world
 * followed by coordinates. Two arguments move one player to another under the ".others"/"here"
 * permission rules. Coordinates may be "~" relative through getCoordX/Y/Z, and any other count
 * gets sendArgumentNotFound.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

import java.util.Collection;
import java.util.List;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.CommandException;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.service.safeteleport.SafeTeleportService;
import net.drasavel.core.api.Message;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class TpCommand extends BukkitCommand {

    /**
     * Injected through the constructor, and used for every teleport this command makes.
     */
    private final SafeTeleportService safeTeleportService;

    public TpCommand(SafeTeleportService safeTeleportService) {
        super("tp", "drasavel.libs.command.tp", "tppos", "телепорт");
        this.safeTeleportService = safeTeleportService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();

        // Completes only the first argument, or the second when the sender holds the ".others"
        // permission; otherwise it returns null. World names are appended to the list from
        // defaultTabComplete, so that list must be mutable.
        if (args.length != 1 && (args.length != 2 || !event.getSender().hasPermission(getPermission() + ".others")))
            return null;

        List<String> tab = event.defaultTabComplete();
        Bukkit.getWorlds().forEach(world -> tab.add(world.getName()));
        return tab;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();

        CommandSender sender = event.getSender();
        event.requireSenderPlayer();
        // The cast relies on requireSenderPlayer having stopped non-player senders.
        Player player = (Player) sender;

        if (args.length == 0) {
            player.sendMessage(Message.getTranslation("описание_команды_tp", event.getSenderLang()));
            return;
        }

        if (args.length == 1) {
            event.requireSenderPlayer();

            // Online players are checked before worlds, so a name matching both teleports to the
            // player. checkIsThisPlayer refuses the sender's own name.
            if (Bukkit.getPlayerExact(args[0]) != null) {
                checkIsThisPlayer(args[0], event);
                safeTeleportService.teleportIgnore(player, event.getPlayer(args[0]).getLocation());
                return;
            }

            if (Bukkit.getWorld(args[0]) != null) {
                // Always lands at x 0, y 100, z 0 of that world, with yaw and pitch 0.
                safeTeleportService.teleportIgnore(player, new Location(event.getWorld(args[0]), 0, 100, 0));
                return;
            }

            event.sendBadValue(args[0]);
            return;
        }

        if (args.length == 3) {
            event.requireSenderPlayer();

            double x = getCoordX(args[0], sender, event);
            double y = getCoordY(args[1], sender, event);
            double z = getCoordZ(args[2], sender, event);

            // Keeps the player's current yaw and pitch, so only the position changes.
            Location loc = new Location(player.getLocation().getWorld(), x, y, z, player.getLocation().getYaw(), player.getLocation().getPitch());
            safeTeleportService.teleportIgnore(player, loc);
            return;
        }

        if (args.length == 4) {
            event.requireSenderPlayer();
            World world = event.getWorld(args[0]);

            double x = getCoordX(args[1], sender, event);
            double y = getCoordY(args[2], sender, event);
            double z = getCoordZ(args[3], sender, event);

            Location loc = new Location(world, x, y, z, player.getLocation().getYaw(), player.getLocation().getPitch());
            safeTeleportService.teleportIgnore(player, loc);
            return;
        }

        // Moves args[0] to args[1]. When args[1] is the sender, tp.others (which tphere needs) or
        // "drasavel.libs.command.tp" + "here" = "drasavel.libs.command.tphere", with no dot, will
        // do. Otherwise it is tp.others.
        if (args.length == 2) {
            Player player1 = event.getPlayer(args[0]);
            Player player2 = event.getPlayer(args[1]);

            if (player2.equals(player) && !player.hasPermission(getPermission() + ".others")) {
                // Both permission branches run before the teleport below, so a refused sender
                // moves nobody.
                event.requirePermission(getPermission() + "here");
            } else {
                event.requirePermission(getPermission() + ".others");
            }

            safeTeleportService.teleportIgnore(player1, player2.getLocation());
            // Notifies the teleported player, passing the sender's display name.
            Session.getSession(player1).sendTranslation("вас_телепортировал_модер", "{reports}", player.getDisplayName());
            return;
        }

        event.sendArgumentNotFound();
    }

    /**
     * Absolute coordinates are parsed and bounded to plus or minus 29999999.
     */
    private double getCoord(String arg, CommandEvent event) {
        double xyz = event.parseDouble(arg);
        event.requireRange(xyz, -29999999.0, 29999999.0);
        return xyz;
    }

    /**
     * A value containing "~" is the sender's current coordinate plus the offset from getMegaCoord.
     * For example, with the player at x 100, "~5" gives 105, "~" gives 100 and "~-3" gives 97;
     * other values go through getCoord.
     */
    public double getCoordX(String arg, CommandSender sender, CommandEvent event) {
        if (arg.contains("~")) {
            event.requireSenderPlayer();
            return ((Player) sender).getLocation().getX() + getMegaCoord(arg, event);
        } else {
            return getCoord(arg, event);
        }
    }

    public double getCoordY(String arg, CommandSender sender, CommandEvent event) {
        if (arg.contains("~")) {
            event.requireSenderPlayer();
            return ((Player) sender).getLocation().getY() + getMegaCoord(arg, event);
        } else {
            return getCoord(arg, event);
        }
    }

    public double getCoordZ(String arg, CommandSender sender, CommandEvent event) {
        if (arg.contains("~")) {
            event.requireSenderPlayer();
            return ((Player) sender).getLocation().getZ() + getMegaCoord(arg, event);
        } else {
            return getCoord(arg, event);
        }
    }

    /**
     * Strips every "~" before parsing, so "~5" and "5~" both give 5, and a bare "~" gives 0.
     */
    private double getMegaCoord(String arg, CommandEvent event) {
        if (arg.equals("~"))
            return 0;

        return event.parseDouble(arg.replace("~", ""));
    }

    /**
     * Compares against the sender's name case-insensitively, then sends the message and throws
     * CommandException to stop the command.
     */
    public void checkIsThisPlayer(String arg, CommandEvent event) {
        if (event.getSender().getName().equalsIgnoreCase(arg)) {
            event.getSender().sendMessage(Message.getTranslation("нельзя_указывать_себя", event.getSenderLang()));
            throw new CommandException();
        }
    }

}
