/*
 * Registers "thor", with alias "smite", which strikes lightning at the current location of the
 * player named by the first argument; the world and position come from that player, not from the
 * sender.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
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
        super("thor", "drasavel.libs.command.thor", "smite");
    }

    @Override
    public void execute(CommandEvent event) {
        CommandSender sender = event.getSender();

        // With no arguments the sender gets a translated prompt in their language, and nothing is
        // struck.
        if (event.size() == 0) {
            sender.sendMessage(Message.getTranslation("укажите_игрока", event.getSenderLang()));
            return;
        }

        Player player = event.getPlayer(event.arg(0));
        player.getWorld().strikeLightning(player.getLocation());
    }
}
