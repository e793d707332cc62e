/*
 * Command click-event-top stores the sender's position 1.5 blocks lower as the current event's top
 * location, under configName plus .location-top, then replies with a message key. For example, a
 * player standing at y 64.0 saves y 62.5; clone keeps the in-place add off the returned Location.
 */
package net.drasavel.bukkit.service.clickevent.command;

import java.util.List;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.service.clickevent.ClickEventService;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TopLocationCommand extends BukkitCommand {
    public TopLocationCommand() {
        super("click-event-top", "*");
    }

    public List<String> tab(CommandEvent event) {
        event.getArgs();
        event.getSender();
        return null;
    }

    public void execute(CommandEvent event) {
        event.getArgs();
        CommandSender sender = event.getSender();
        event.requireSenderPlayer();
        ClickEventService.getInstance().getCurrentEvent().setTopLocation(((Player) sender).getLocation().clone().add(0.0D, -1.5D, 0.0D));
        sender.sendMessage("key:локация_сохранена");
    }
}
