/*
 * Handles the give command for a player sender by checking the material against GiveService's map
 * of giveable materials and per-give limits, then handing over the items and setting the next-use
 * delay from the service's timeout. Tab completion offers the map's material names, then a default
 * amount.
 */
package net.drasavel.bukkit.service.staff.give;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.util.PlayerUtils;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class GiveCommand extends BukkitCommand {
    @Autowired
    private GiveService giveService;

    public GiveCommand() {
        super("give", "drasavel.libs.command.give");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        // Before the second argument, the suggestions are the service map's keys, so materials
        // removed by config never show; after that only "1" is offered.
        if (event.size() < 2) {
            return giveService.getMaterials().keySet().stream()
                    .map(Enum::name)
                    .collect(Collectors.toList());
        } else {
            return List.of("1");
        }
    }

    @Override
    public void execute(CommandEvent event) {
        CommandSender sender = event.getSender();
        event.requireSenderPlayer();
        Player player = (Player) sender;
        Session session = Session.getSession(player);

        event.requireSize(1);

        String materialName = event.arg(0);
        Material material = Material.getMaterial(materialName);
        if (material == null) {
            session.sendTranslation("предмет_не_существует");
            return;
        }

        int amount = 1;
        // Amount defaults to 1. Non-numeric input makes parseInt throw, and zero or negative
        // values throw the same exception type with the same message form.
        if (event.getArgs().length > 1) {
            amount = Integer.parseInt(event.arg(1));
            if (amount < 1) {
                throw new NumberFormatException("For input string: \"" + event.arg(1) + "\"");
            }
        }

        // Materials absent from the map are refused unless the sender holds the ignore permission.
        if (!giveService.getMaterials().containsKey(material) && !session.hasPermission("drasavel.libs.command.give.ignore")) {
            session.sendTranslation("этот_предмет_нельзя_выдать");
            return;
        }

        // -1 means no amount limit
        int maxAmount = giveService.getMaterials().getOrDefault(material, -1);
        // Example: config DIRT:5 and amount 7 gives 5 >= 0 and 7 > 5, so the limit message is sent
        // with {amount} set to 5.
        if (maxAmount >= 0 && amount > maxAmount && !session.hasPermission("drasavel.libs.command.give.ignore")) {
            session.sendTranslation("максимум_можно_выдать", "{amount}", String.valueOf(maxAmount));
            return;
        }

        PlayerUtils.giveItems(player, new ItemStack(material), amount);
        // Reached only after a successful give, so refused attempts start no cooldown.
        event.setNextUseAfter(giveService.getTimeout());
    }
}
