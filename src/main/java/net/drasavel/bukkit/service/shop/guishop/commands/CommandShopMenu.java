/*
 * Registers a player command that takes no arguments and offers no completions. It opens the
 * shop's category menu, keyed "shopguicategory", through the GUI service of `GuiShopService`.
 * Spring creates the command only when a `GuiShopService` bean exists.
 */
package net.drasavel.bukkit.service.shop.guishop.commands;

import java.util.Collection;
import java.util.Collections;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.shop.guishop.GuiShopService;
import net.drasavel.core.api.PreventProfile;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean({GuiShopService.class})
@PreventProfile("atlas.*")
@Component
public class CommandShopMenu extends BukkitCommand {

    private final GuiShopService guiShopService;

    public CommandShopMenu(GuiShopService guiShopService) {
        // The two Cyrillic aliases are "sm" and "shopmenu" typed on a Russian keyboard layout, so
        // typing them on that layout still reaches this command.
        super("shopmenu", null, "sm", "ыь", "ырщзьутг");
        this.guiShopService = guiShopService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {
        Session session = event.getSession();
        guiShopService.getGuiService().openGui(session, "shopguicategory");
    }
}
