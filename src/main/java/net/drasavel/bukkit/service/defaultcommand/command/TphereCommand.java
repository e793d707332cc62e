/*
 * Pulls a named player to the sender by making the sender run "tp <name> <sender>". TpCommand's
 * two-argument branch therefore performs the move and applies its own permission checks. This
 * command itself is registered under the tp.others permission.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

import java.util.Collection;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class TphereCommand extends BukkitCommand {

    public TphereCommand() {
        super("tphere", "drasavel.libs.command.tp.others", "сюда");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return event.defaultTabComplete();
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        // Only players can be the destination, so other senders are stopped before the dispatch.
        event.requireSenderPlayer();

        // Only args[0] is used; any further arguments are ignored.
        if (args.length == 0) {
            event.getSender().sendMessage("key:укажите_игрока");
            return;
        }

        ((Player) sender).performCommand("tp " + args[0] + " " + sender.getName());
    }
}
