/*
 * Filters the command-name suggestions Paper sends to a player, removing commands whose permission
 * the player lacks.
 */
package net.drasavel.bukkit.service.gamesystems.command;

import com.destroystokyo.paper.event.brigadier.AsyncPlayerSendSuggestionsEvent;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class v1_16_FixTabCompleteCommands implements Listener {

    @EventHandler
    public void on(AsyncPlayerSendSuggestionsEvent event) {
        String buffer = event.getBuffer();

        // Only a bare label being typed is filtered, such as "/ho". Once a space is typed, the
        // suggestions are arguments and pass through unchanged.
        if (!buffer.startsWith("/") || buffer.contains(" "))
            return;

        event.getSuggestions().getList().removeIf((suggestion) -> {
            String commandString = suggestion.getText();
            commandString = StringUtils.removeStart(commandString, "/");

            Command command = Bukkit.getCommandMap().getCommand(commandString);
            // Unknown names and commands without a permission stay. With buffer "/ho", "/home" is
            // removed if it needs a permission the player lacks.
            if (command == null)
                return false;

            String tabPerm = command.getPermission();
            if (tabPerm == null)
                return false;

            return !event.getPlayer().hasPermission(tabPerm);
        });

    }

}
