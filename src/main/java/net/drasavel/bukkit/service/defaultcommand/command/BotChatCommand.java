/*
 * Relays the player's words to the staff bot channel through BotController, prefixed with the
 * sender's session name and tagged with a fixed emoji and the "chat.staff.bot" key.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.core.util.bot.BotController;

import org.springframework.stereotype.Component;

@Component
public class BotChatCommand extends BukkitCommand {

    public BotChatCommand() {
        super("botchat", "drasavel.libs.command.botchat");
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        // Requires at least one argument before any message is built.
        event.requireSize(1);

        StringBuilder message = new StringBuilder();
        // Each argument is followed by a space, so "hi there" becomes "hi there " with a trailing
        // space.
        for (int i = 0; i < event.size(); i++) message.append(event.arg(i)).append(" ");

        BotController.sendStaffMessage("➡️", event.getSession().getName() + ": " + message, "chat.staff.bot");
    }
}
