/*
 * Pulls a named player to the sender by running "tp <name> <sender>" as the sending player, so the
 * two-argument tp form does the permission checks and the move. Its own permission is the tp
 * ".others" node.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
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
        event.requireSenderPlayer();
        if(args.length == 0) {
            // With no target the sender gets the literal "key:"-prefixed string, not a result from
            // Message.getTranslation.
            event.getSender().sendMessage("key:укажите_игрока");
            return;
        }
        ((Player)sender).performCommand("tp " + args[0] + " " + sender.getName());
    }
}
