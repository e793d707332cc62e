/*
 * Gives items by material name, either to the sender or to a named online player. Access needs
 * either the give permission or "staff_modeller" metadata on the session. Arguments are read as
 * optional player, then material, then optional amount and optional data value, and the stack is
 * handed over through PlayerUtils.giveItems.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.Message;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class ItemCommand extends BukkitCommand {

    public ItemCommand() {
        // No permission node is passed here; access is checked inside execute instead.
        super("item", null, "i");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        // Only the first argument is completed, always with every Material name, even though a
        // player name may also go there.
        if (args.length == 1) return Stream.of(Material.values()).map(Enum::name).collect(Collectors.toList());

        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {
        final String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        if (args.length == 0) {
            sender.sendMessage(Message.getTranslation("укажите_предмет", event.getSenderLang()));
            return;
        }

        // Either the give permission or the staff_modeller metadata is enough.
        if (!event.getSession().hasPermission("drasavel.libs.command.give") && !event.getSession().hasMetadata("staff_modeller")) {
            sender.sendMessage(Message.getTranslation("нет_прав", event.getSenderLang()));
            return;
        }

        Player give;
        int posItem = 0;

        // If the first argument is the exact name of an online player, it is taken as the target,
        // even when it also matches a material name. The item then sits at index 1 and at least
        // two arguments are required.
        if (Bukkit.getPlayerExact(args[0]) != null) {
            give = event.getPlayer(args[0]);

            event.requireSize(2);
            posItem = 1;
        } else {
            //is player
            event.requireSenderPlayer();
            // Otherwise the sender receives the item and must be a player.
            give = ((Player) sender);
        }

        Material material = event.getMaterial(args[posItem]);
        short data = 0;
        int amount = 1;

        // Amount and data are read at fixed offsets after the material. For example, "/item Steve
        // STONE 64 1" gives Steve 64 stone with data 1, and "/item STONE 5" gives the sender 5
        // with data 0.
        if (args.length > posItem + 1) {
            amount = event.parseInt(args[posItem + 1]);
        }
        if (args.length > posItem + 2) {
            data = (short) event.parseInt(args[posItem + 2]);
        }

        // The amount is set on the stack and is also passed separately to giveItems.
        ItemStack item = new ItemStack(material, amount, data);

        PlayerUtils.giveItems(give, item, amount);
        sender.sendMessage(Message.getTranslation("предмет_выдан", event.getSenderLang()));
    }
}
