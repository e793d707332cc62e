/*
 * Clears a player's inventory. A non-player sender must name the target. A player clears their own
 * inventory or, with the "others" permission, a named online player's. The player path sends
 * translated confirmations to the sender and the target, and tab completion offers names only to
 * senders holding that permission.
 */
package net.drasavel.bukkit.service.defaultcommand.command.moderate;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.Message;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class ClearInventoryCommand extends BukkitCommand {
    public ClearInventoryCommand() {
        super("clearinventory", "drasavel.permission.command.bukkit.clearinventory", "clear", "ci");
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        // Non-player path: the first argument is the target and no confirmation message is sent to
        // anyone.
        if (!(event.getSender() instanceof Player)) {
            event.requireSize(1);
            Player get = event.getPlayer(args[0]);
            get.getInventory().clear();
            return;
        }
        Player player = (Player) sender;
        Player get = player;
        // An argument that is not an exact online name is ignored, so the sender clears their own
        // inventory instead of getting an error.
        if (args.length == 1 && Bukkit.getPlayerExact(args[0]) != null) {
            event.requirePermission("drasavel.libs.command.ci.others");
            get = event.getPlayer(args[0]);
            player.sendMessage(Message.getTranslation("инвентарь_очищен_игроку", Session.getSession(player).getLang()).replace("%player%", get.getName()));
        }
        get.getInventory().clear();
        // The target is always told. When players clear their own inventory, this is the only
        // message they get.
        Session.getSession(get).sendTranslation("инвентарь_очищен");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        if (args.length == 1 && event.getSender().hasPermission("drasavel.libs.command.ci.others")) return event.defaultTabComplete();
        return null;
    }
}
