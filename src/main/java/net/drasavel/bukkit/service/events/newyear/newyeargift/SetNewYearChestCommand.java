/*
 * Admin command that sets the gift chest to the block the player is looking at and saves it
 * through the gift service. It is only registered when that service bean exists.
 */
package net.drasavel.bukkit.service.events.newyear.newyeargift;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.MaterialUtils;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(NewYearGiftService.class)
@Component
public class SetNewYearChestCommand extends BukkitCommand {

    private final NewYearGiftService newYearGiftService;

    public SetNewYearChestCommand(NewYearGiftService newYearGiftService) {
        super("setnewyearchest", "drasavel.libs.command.setnewyearchest");
        this.newYearGiftService = newYearGiftService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        event.getArgs();
        event.getSender();
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        CommandSender sender = event.getSender();
        event.requireSenderPlayer();
        Player player = (Player) sender;
        // A null transparency set makes only air see-through, so the first non-air block within
        // five blocks is taken; getting air back means nothing was in reach.
        Block block = player.getTargetBlock(null, 5);
        if(block == null || block.getType().equals(MaterialUtils.getMaterial("AIR"))){
            Session.getSession(player).sendTranslation("error.блок_не_найден");
            return;
        }
        // The new location goes through the service, which stores it in memory and writes it to
        // the config.
        newYearGiftService.setChestLocation(block.getLocation());
        event.getSender().sendMessage("key:позиция_сохранена");
    }
}
