/*
 * Command "donateshop", with aliases, that opens a gold shop GUI by category name. Tab completion
 * offers every loaded shop key. execute requires a player sender and exactly one argument that
 * matches a shop key, and otherwise reports the argument as not found.
 */
package net.drasavel.bukkit.service.goldshop;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiService;

import org.bukkit.entity.Player;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

/**
 * The command bean is created only when a GoldShopService bean exists.
 */
@ConditionalOnBean({GoldShopService.class})
@Component
public class ShopCommand extends BukkitCommand {

    @Autowired
    private GoldShopService shopService;
    @Autowired
    private GuiService guiService;

    public ShopCommand() {
        super("donateshop", null, "shopdonate", "goldshop", "shopgold");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return shopService.getShops().stream().map(Shop::getKeyGui).collect(Collectors.toList());
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        final Player player = ((Player) event.getSender());
        final Session session = Session.getSession(player);
        // Zero, two or more arguments fall through to sendArgumentNotFound; "/goldshop weapons"
        // opens "weapons" only if a shop with that key is loaded.
        if (event.getArgs().length == 1) {
            List<String> availableArgs =
                    shopService.getShops().stream().map(Shop::getKeyGui).collect(Collectors.toList());
            if (availableArgs.contains(event.getArgs()[0])) {
                guiService.openGui(session, event.getArgs()[0]);
                return;
            }
        }
        event.sendArgumentNotFound();
    }

}
