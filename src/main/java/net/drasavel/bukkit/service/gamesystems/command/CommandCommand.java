/*
 * Implements the /command admin command: with no arguments it prints usage, "list" prints each
 * known command whose class is under net.drasavel, and "unload" passes a name to
 * BukkitUtils.unregisterCommand. Tab completion first offers the two subcommands, then matching
 * command names for "unload".
 */
package net.drasavel.bukkit.service.gamesystems.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.util.BukkitUtils;

import org.bukkit.command.CommandSender;
import org.springframework.stereotype.Component;

@Component
public class CommandCommand extends BukkitCommand {
    /**
     * Fixed subcommand names filled in the constructor; tab returns this same list for the first
     * argument.
     */
    private final ArrayList<String> arguments = new ArrayList<>();

    public CommandCommand() {
        super("command", "drasavel.libs.command.command");
        arguments.add("list");
        arguments.add("unload");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        // For the first argument, the whole subcommand list is returned, with no filtering by what
        // has been typed so far.
        if (args.length == 1)
            return arguments;

        if (args.length == 2 && args[0].equalsIgnoreCase("unload")) {
            List<String> commands = new LinkedList<>();
            // The same Command can sit under several keys (aliases, "plugin:name"), so names are
            // deduplicated. Only commands whose class is under net.drasavel are offered.
            BukkitUtils.getKnownCommands().values().stream()
                    .filter(command -> command.getClass().getName().startsWith("net.drasavel"))
                    .filter(command -> !commands.contains(command.getName()))
                    .filter(command -> command.getName().contains(args[1]))
                    .forEach(command -> commands.add(command.getName()));
            return commands;
        }

        // Any other argument position, or a second argument after something other than unload,
        // returns null.
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        if (args.length == 0) {
            sender.sendMessage("§e=========[Команды]=========");
            sender.sendMessage("§4/command list §7- список наших команд");
            sender.sendMessage("§4/command unload [name] §7- отключить команду");
            return;
        }

        // Lower-casing in place makes "LIST" and "Unload" match. It changes the event's own array,
        // while the name in args[1] keeps its case.
        args[0] = args[0].toLowerCase();

        if (args[0].equals("list")) {
            sender.sendMessage("§eСписок комманд:");
            // Unlike tab, this stream does not deduplicate, so a command stored under several keys
            // is listed once per key.
            BukkitUtils.getKnownCommands().values().stream()
                    .filter(command -> command.getClass().getName().startsWith("net.drasavel"))
                    .map(c -> " §a- " + c.getName())
                    .forEach(sender::sendMessage);
            return;
        }

        if (args[0].equals("unload")) {
            // requireSize(2) runs before args[1] is read.
            event.requireSize(2);
            BukkitUtils.unregisterCommand(args[1]);
            sender.sendMessage("§aКоманда удалена.");
            return;
        }

        event.sendArgumentNotFound();
    }

}
