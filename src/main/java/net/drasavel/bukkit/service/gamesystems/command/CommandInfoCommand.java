/*
 * Implements /commandinfo, which looks up one name in the known-command map and sends the sender
 * one multi-line message with the command's permission, aliases, usage, description and class. Tab
 * completion offers every key of that map.
 */
package net.drasavel.bukkit.service.gamesystems.command;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.util.BukkitUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.springframework.stereotype.Component;

@Component
public class CommandInfoCommand extends BukkitCommand {
    public CommandInfoCommand() {
        super("commandinfo", "drasavel.libs.command.commandinfo");
    }


    @Override
    @Nullable
    public Collection<String> tab(CommandEvent event) {
        // The key set is copied into a new list, so the result does not change with the map, and
        // suggestions are not filtered by the typed text.
        return new ArrayList<>(BukkitUtils.getKnownCommands().keySet());
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        String cmdName = event.arg(0);
        // The lookup is by exact map key, so "plugin:name" forms and aliases resolve. A name that
        // is not a key sends the not-found message and stops.
        Command command = BukkitUtils.getKnownCommands().get(cmdName);

        if (command == null) {
            event.sendValueNotFound(cmdName);
            return;
        }

        if (args.length == 1) {
            sender.sendMessage("key:подсказка_commandinfo");
        }

        // Each optional line is added only when its value is non-null and non-empty. For a command
        // with permission "a.b" and nothing else, the message is the header, the permission line
        // and the class line.
        StringBuilder builder = new StringBuilder("§eКоманда '" + command.getName() + "': ");
        if (command.getPermission() != null && !command.getPermission().isEmpty())
            builder.append("\n§a  право: ").append(command.getPermission());
        if (command.getAliases() != null && !command.getAliases().isEmpty())
            builder.append("\n§a  алиасы: ").append(String.join(", ", command.getAliases()));
        if (command.getUsage() != null && !command.getUsage().isEmpty())
            builder.append("\n§a  использование: ").append(command.getUsage());
        if (command.getDescription() != null && !command.getDescription().isEmpty())
            builder.append("\n§a  описание: ").append(command.getDescription());
        builder.append("\n§a  класс: ").append(command.getClass().getName());
        if (command instanceof PluginCommand)
            builder.append("\n§a  класс executor: ").append(((PluginCommand) command).getExecutor().getClass().getName());

        event.getSender().sendMessage(builder.toString());
    }
}
