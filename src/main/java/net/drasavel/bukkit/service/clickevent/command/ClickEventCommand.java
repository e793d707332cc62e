/*
 * Command built with the name event and the strings halloween, christmas and newyear; after
 * requireSenderPlayer checks the sender, it opens the GUI named clickevent_gui for that session.
 * It depends on ClickEventService.getInstance() being set, and tab completion returns null.
 */
package net.drasavel.bukkit.service.clickevent.command;

import java.util.List;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.service.clickevent.ClickEventService;

public class ClickEventCommand extends BukkitCommand {
    public ClickEventCommand() {
        super("event", (String) null, new String[]{"halloween", "christmas", "newyear"});
    }

    public List<String> tab(CommandEvent event) {
        event.getArgs();
        event.getSender();
        return null;
    }

    public void execute(CommandEvent event) {
        event.getArgs();
        event.getSender();
        event.requireSenderPlayer();
        ClickEventService.getInstance().getGuiService().openGui(event.getSession(), "clickevent_gui");
    }
}
