/*
 * Player command "shopmenu", with its aliases, that opens the shop category menu for the sender's
 * session through NewGuiService. It is registered only when a GuiShopService bean exists and is
 * prevented under profiles matching "atlas.*". It offers no tab completions and ignores any
 * arguments.
 */
package net.drasavel.bukkit.service.gamesystems.shop.guishop.commands;

import java.util.Collection;
import java.util.Collections;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.NewGuiService;
import net.drasavel.bukkit.service.gamesystems.shop.guishop.GuiShopService;
import net.drasavel.bukkit.service.gamesystems.shop.guishop.gui.SingletonGuiMenuShopCategory;
import net.drasavel.core.api.PreventProfile;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(GuiShopService.class)
@PreventProfile("atlas.*")
@Component
public class CommandShopMenu extends BukkitCommand {

    private final NewGuiService newGuiService;

    public CommandShopMenu(NewGuiService newGuiService) {
        // The permission argument is null, where CommandShopAdmin passes a permission node.
        super("shopmenu", null, "sm", "ыь", "ырщзьутг");
        this.newGuiService = newGuiService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {
        Session session = event.getSession();

        // This opens the same category menu the chat handler reopens when an amount entry is
        // cancelled.
        newGuiService.openSingletonGui(session, SingletonGuiMenuShopCategory.class);
    }
}
