/*
 * Rewrites "/night [world]" as "time [world] night" and runs it through the server's dispatcher
 * with the same sender, so permissions and replies come from whichever handler owns "time". It is
 * loaded only alongside a DefaultCommandService bean.
 */
package net.drasavel.bukkit.service.defaultcommand.command.time;

import java.util.Collection;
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
public class NightCommand extends BukkitCommand {

    public NightCommand() {
        super("night", null);
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();

        if(args.length == 1) {
            // World names are listed only for the first argument, and any later position returns
            // null.
            return Bukkit.getWorlds().stream().map(World::getName).collect(Collectors.toList());
        }

        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();

        CommandSender sender = event.getSender();
        String command = "time";

        // Arguments after the first are dropped, so "/night survival" dispatches "time survival
        // night".
        if(args.length != 0) {
            command += " " + args[0];
        }

        command += " night";

        Bukkit.dispatchCommand(sender, command);
    }
}
