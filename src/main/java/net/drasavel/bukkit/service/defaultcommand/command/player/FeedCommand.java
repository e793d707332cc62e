/*
 * Refills hunger for the sender, or for a named player when the sender also holds the command
 * permission with ".others" appended. The sender must be a player even when feeding someone else.
 * The target always receives its own translated confirmation, and the sender gets a second message
 * naming the target when one was given.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.Message;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class FeedCommand extends BukkitCommand {

    public FeedCommand() {
        super("feed", "drasavel.libs.command.feed", "поесть");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        // A player name is the only argument, so suggestions are shown only to senders allowed to
        // target others.
        if (args.length == 1 && event.getSender().hasPermission(this.getPermission() + ".others")) {
            return event.defaultTabComplete();
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        event.requireSenderPlayer();
        Player player = (Player) sender;
        Player target = player;
        // Exactly one argument switches the target after the permission check; two or more
        // arguments fall through and feed the sender.
        if (args.length == 1) {
            event.requirePermission(this.getPermission() + ".others");
            target = event.getPlayer(args[0]);
            player.sendMessage(Message.getTranslation("голод_восстановлен_игроку", Session.getSession(player).getLang()).replace("%player%", target.getName()));
        }
        // 20 is a full food bar, and saturation is raised to the same value.
        target.setFoodLevel(20);
        target.setSaturation(20f);
        Session.getSession(target).sendTranslation("голод_восстановлен");
    }
}
