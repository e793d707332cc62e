// Stand-in for the Bukkit API (host server): CommandMap, the server's commands by label.
package org.bukkit.command;

import java.util.List;
import java.util.Map;

public interface CommandMap {
    void registerAll(String fallbackPrefix, List<Command> commands);

    boolean register(String label, String fallbackPrefix, Command command);

    boolean register(String fallbackPrefix, Command command);

    boolean dispatch(CommandSender sender, String cmdLine) throws CommandException;

    void clearCommands();

    Command getCommand(String name);

    List<String> tabComplete(CommandSender sender, String cmdLine) throws IllegalArgumentException;

    Map<String, Command> getKnownCommands();
}
