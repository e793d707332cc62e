/*
 * Restores the health of the sender, or of a named player when the sender holds the permission
 * with ".others" appended. The sender must be a player in every case. The target receives a
 * translated confirmation, and the sender gets a second message naming the target when one was
 * given.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.Message;

import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class HealCommand extends BukkitCommand {

    public HealCommand() {
        super("heal", "drasavel.libs.command.heal", "вылечить");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        if (args.length == 1 && event.getSender().hasPermission(this.getPermission() + ".others")) {
            return event.defaultTabComplete();
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        // Checked before the arguments are read, so the console cannot heal anyone.
        event.requireSenderPlayer();
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        Player player = (Player) sender;
        Player target = player;
        // Exactly one argument selects another player; any other count heals the sender.
        if (args.length == 1) {
            event.requirePermission(this.getPermission() + ".others");
            target = event.getPlayer(args[0]);
            player.sendMessage(Message.getTranslation("здоровье_пополнено_игроку", Session.getSession(player).getLang()).replace("%player%", target.getName()));
        }
        // The attribute value includes modifiers, so a player whose maximum has been raised to 30
        // is healed to 30 rather than 20.
        target.setHealth(target.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        Session.getSession(target).sendTranslation("здоровье_пополнено");
    }
}
