// Stand-in for the Bukkit API (host server): ConsoleCommandSender, the server console.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
