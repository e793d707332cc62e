/*
 * Strikes lightning at the current location of a named player, and the aliases "smite" and
 * "молния" reach the same code. The sender need not be a player; with no argument the sender gets
 * a translated prompt and nothing else happens.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.Message;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class ThorCommand extends BukkitCommand {
    public ThorCommand() {
        super("thor", "drasavel.permission.command.bukkit.thor", "smite", "молния");
    }

    @Override
    public void execute(CommandEvent event) {
        CommandSender sender = event.getSender();
        if (event.size() == 0) {
            sender.sendMessage(Message.getTranslation("укажите_игрока", event.getSenderLang()));
            return;
        }
        // Only the first argument is resolved to a player, and any further arguments are ignored.
        Player target = event.getPlayer(event.arg(0));
        target.getWorld().strikeLightning(target.getLocation());
    }

}
