// Stand-in for the Bukkit API (host server): TabCompleter, completes a plug-in command's arguments.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
