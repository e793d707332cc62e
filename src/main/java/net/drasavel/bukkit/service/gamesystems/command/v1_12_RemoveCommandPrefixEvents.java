package net.drasavel.bukkit.service.gamesystems.command;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.TabCompleteEvent;

/**
 * On 1.12 command completions also offer every command as "plugin:command"; those entries are
 * dropped so players see each command once.
 */
public class v1_12_RemoveCommandPrefixEvents implements Listener {

    @EventHandler
    public void on(TabCompleteEvent event) {
        // Only the command name itself is completed with prefixes: text starting with "/" and
        // containing no space.
        if (!event.getBuffer().startsWith("/") || event.getBuffer().contains(" "))
            return;

        event.getCompletions().removeIf(completion -> completion.contains(":"));
    }
}
