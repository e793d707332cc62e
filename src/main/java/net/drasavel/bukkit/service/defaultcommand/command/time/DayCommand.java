/*
 * Registers a Spring component, created only when a DefaultCommandService bean exists, that turns
 * "/day [world]" into a "time [world] day" command. The command is dispatched as the original
 * sender, and world names are suggested for its single argument.
 */
package net.drasavel.bukkit.service.defaultcommand.command.time;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class DayCommand extends BukkitCommand {

    public DayCommand() {
        super("day", null);
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();

        if(args.length == 1) {
            // Only the first argument position gets suggestions, and the names of the loaded
            // worlds are read fresh on every tab request.
            return Bukkit.getWorlds().stream().map(World::getName).collect(Collectors.toList());
        }

        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();

        CommandSender sender = event.getSender();
        String command = "time";

        // Only args[0] is forwarded: "/day world_nether extra" becomes "time world_nether day",
        // and a bare "/day" becomes "time day".
        if(args.length != 0) {
            command += " " + args[0];
        }

        command += " day";

        Bukkit.dispatchCommand(sender, command);
    }
}
