// Stand-in for the Bukkit API (host server): TabExecutor, both executor and completer.
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor {
}
