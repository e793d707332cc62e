/*
 * Console command "versioncontrole" that gives the sending player an item by material name, with
 * an optional amount. It checks the request against the VersionControlService map. A material
 * missing from the map is refused, and so is an amount above that material's mapped value. The
 * permission "drasavel.libs.command.give.ignore" lifts both checks. Tab completion offers the
 * map's material names.
 */
package net.drasavel.bukkit.service.server.versioncontrole;

import java.util.Collection;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.PlayerUtils;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VersionControleCommand extends BukkitCommand {

    @Autowired
    private VersionControlService versionControlService;

    public VersionControleCommand() {
        super("versioncontrole", "drasavel.libs.command.versioncontrole");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        // Suggests every material in the map in insertion order, without filtering by what the
        // player has typed.
        return this.versionControlService.getMaterials().keySet().stream().map(Enum::name).collect(Collectors.toList());
    }

    @Override
    public void execute(CommandEvent event) {

        CommandSender sender = event.getSender();
        // The Player cast two lines down relies on this check having passed.
        event.requireSenderPlayer();

        Player player =(Player) sender;
        Session session = Session.getSession(player);

        event.requireSize(1);

        String materialName = event.arg(0);
        // Looks the argument up by Material name; an unknown name yields null and the command
        // stops with a message.
        Material material = Material.getMaterial(materialName);

        if (material ==null){
                session.sendTranslation("предмет_не_существует");
            return;
        }

        // The second argument is optional, so the amount defaults to a single item.
        int amount = 1;
        if (event.getArgs().length>1)
            amount = Integer.parseInt(event.arg(1));

        if (!this.versionControlService.getMaterials().containsKey(material) && !session.hasPermission("drasavel.libs.command.give.ignore")) {
            session.sendTranslation("этот_предмет_нельзя_выдать");
            return;
        }

        // No limit is set for materials outside the map (reachable only with the ignore permission)
        Integer maxAmount = this.versionControlService.getMaterials().get(material);

        // Example: if STONE maps to 64 and the player asks for 100, the request is refused and 64
        // fills {amount}. With the ignore permission, the 100 items are given.
        if (maxAmount != null && amount > maxAmount && !session.hasPermission("drasavel.libs.command.give.ignore")) {
            session.sendTranslation("максимум_можно_выдать",
                    "{amount}", String.valueOf(maxAmount));
            return;
        }

        PlayerUtils.giveItems(player, new ItemStack(material), amount);

    }
}
