/*
 * Teleports by player, world or coordinates, picking the form by argument count. One argument
 * names a player or a world, two move one player to another, three are coordinates in the sender's
 * world, and four are a world plus coordinates. Every move goes through
 * SafeTeleportService.teleportIgnore. Coordinates accept "~" for offsets from the sender's
 * position, and plain values must lie within ±29,999,999.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player;

import java.util.Collection;
import java.util.List;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.command.CommandException;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.service.player.safeteleport.SafeTeleportService;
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
    private final SafeTeleportService safeTeleportService;

    public TpCommand(SafeTeleportService safeTeleportService) {
        super("tp", "drasavel.libs.command.tp", "tppos", "телепорт");
        this.safeTeleportService = safeTeleportService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        // Names are suggested for the first argument, and also for the second when the sender has
        // the ".others" permission; world names are added to the player list so the one-argument
        // form can target either.
        if(args.length == 1 || (args.length == 2 && event.getSender().hasPermission(getPermission() + ".others"))) {
            List<String> tab = event.defaultTabComplete();
            Bukkit.getWorlds().forEach(world -> tab.add(world.getName()));
            return tab;
        }

        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        event.requireSenderPlayer();
        Player player = (Player) sender;
        if(args.length == 0) {
            sendCommandHelp(event.getSession());
            return;
        }
        if(args.length == 1) {

            event.requireSenderPlayer();

            // A player name is tried before a world name, so a world with the same exact name as
            // an online player cannot be reached this way.
            if(Bukkit.getPlayerExact(args[0]) != null) {

                checkIsThisPlayer(args[0], event);

                safeTeleportService.teleportIgnore(player, event.getPlayer(args[0]).getLocation());
                return;
            }
            else if(Bukkit.getWorld(args[0]) != null) {

                // A world given alone lands at x=0, y=100, z=0 with a yaw and pitch of zero.
                safeTeleportService.teleportIgnore(player, new Location(event.getWorld(args[0]), 0, 100, 0));
                return;
            }
            // A name that matches neither an online player nor a loaded world is reported as a bad
            // value.
            event.sendBadValue(args[0]);
            return;

        }
        if(args.length == 3) {
            event.requireSenderPlayer();

            double x = getCoordX(args[0], sender, event);
            double y = getCoordY(args[1], sender, event);
            double z = getCoordZ(args[2], sender, event);

            // The sender's own world is kept and their yaw and pitch are carried over, so only the
            // position changes.
            Location loc = new Location(player.getLocation().getWorld(), x, y, z, player.getLocation().getYaw(), player.getLocation().getPitch());
            safeTeleportService.teleportIgnore(player, loc);
            return;
        }
        if(args.length == 4) {
            event.requireSenderPlayer();

            World world = event.getWorld(args[0]);
            double x = getCoordX(args[1], sender, event);
            double y = getCoordY(args[2], sender, event);
            double z = getCoordZ(args[3], sender, event);

            Location loc = new Location(world, x, y, z, player.getLocation().getYaw(), player.getLocation().getPitch());
            safeTeleportService.teleportIgnore(player, loc);
            return;
        }

        if(args.length == 2) {
            Player player1 = event.getPlayer(args[0]);
            Player player2 = event.getPlayer(args[1]);

            // Pulling a player to the sender needs ".others", as tphere does, or getPermission() +
            // "here", which gives "drasavel.libs.command.tphere". Any other pair needs ".others".
            if(player2.equals(player) && !player.hasPermission(getPermission() + ".others"))
                event.requirePermission(getPermission() + "here");
            else
                event.requirePermission(getPermission() + ".others");

            // player1 moves to player2, and player1's session gets a translated notice with the
            // sender's display name put in place of "{reports}".
            safeTeleportService.teleportIgnore(player1, player2.getLocation());
            Session.getSession(player1).sendTranslation("вас_телепортировал_модер", "{reports}", player.getDisplayName());
            return;
        }

        // Five or more arguments end here.
        event.sendArgumentNotFound();

    }

    /**
     * All three axes share this path for absolute values, and a value outside the bound fails
     * requireRange.
     */
    private double getCoord(String arg, CommandEvent event) {
        double xyz = event.parseDouble(arg);
        event.requireRange(xyz, -2.9999999E7D, 2.9999999E7D);
        return xyz;
    }

    /**
     * Any "~" switches to relative mode: a sender at x=100 who gives "~-5" gets 95, and "~" alone
     * gets 100.
     */
    public double getCoordX(String arg, CommandSender sender, CommandEvent event) {
        if(arg.contains("~")) {
            event.requireSenderPlayer();
            return ((Player)sender).getLocation().getX() + getMegaCoord(arg, event);
        }
        return getCoord(arg, event);
    }

    public double getCoordY(String arg, CommandSender sender, CommandEvent event) {
        if(arg.contains("~")) {
            event.requireSenderPlayer();
            return ((Player)sender).getLocation().getY() + getMegaCoord(arg, event);
        }
        return getCoord(arg, event);
    }

    public double getCoordZ(String arg, CommandSender sender, CommandEvent event) {
        if(arg.contains("~")) {
            event.requireSenderPlayer();
            return ((Player)sender).getLocation().getZ() + getMegaCoord(arg, event);
        }
        return getCoord(arg, event);
    }

    /**
     * Every "~" is removed before parsing, so "~3" gives 3, and a bare "~" returns 0 without
     * parsing anything.
     */
    private double getMegaCoord(String arg, CommandEvent event) {
        if (arg.equals("~"))
            return 0;
        else
            return event.parseDouble(arg.replace("~", ""));
    }

    /**
     * Rejects a target whose name matches the sender's, ignoring case, by sending a translated
     * message and throwing CommandException, which leaves execute before any teleport.
     */
    public void checkIsThisPlayer(String arg, CommandEvent event) {
        if(event.getSender().getName().equalsIgnoreCase(arg)) {
            event.getSender().sendMessage(Message.getTranslation("нельзя_указывать_себя", event.getSenderLang()));
            throw new CommandException();
        }
    }
}
