/*
 * Opens another online player's inventory for the sending player to view. The sender must be a
 * player and must name the target.
 */
package net.drasavel.bukkit.service.defaultcommand.command.moderate;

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
public class InventoryCommand extends BukkitCommand {
    public InventoryCommand() {
        super("inventory", "drasavel.libs.command.inventory", "inv");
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
        event.requireSize(1);
        Player player = (Player) sender;
        Player playerGet = event.getPlayer(args[0]);
        // Comparing the looked-up Player with the sender rejects opening one's own inventory, and
        // the given name is reported as a bad value.
        if (player == playerGet) {
            event.sendBadValue(args[0]);
            return;
        }
        // The target's own inventory object is opened, so changes made in the view act on the
        // target's items.
        player.openInventory(playerGet.getInventory());
        event.getSender().sendMessage("key:инвентарь_открыт");
    }
}
