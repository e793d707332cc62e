// Stand-in for the Bukkit API (host server): SimpleCommandMap, commands by label, "prefix:label" and alias.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Server;

public class SimpleCommandMap implements CommandMap {
    protected final Map<String, Command> knownCommands = new HashMap<>();
    private final Server server;

    /**
     * Starts empty, unlike Bukkit, whose constructor registers built-in commands such as version,
     * reload and plugins.
     */
    public SimpleCommandMap(Server server) {
        this.server = server;
    }

    @Override
    public void registerAll(String fallbackPrefix, List<Command> commands) {
        if (commands != null) {
            for (Command command : commands) {
                register(fallbackPrefix, command);
            }
        }
    }

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        return register(command.getName(), fallbackPrefix, command);
    }

    @Override
    public boolean register(String label, String fallbackPrefix, Command command) {
        label = label.toLowerCase(Locale.ENGLISH).trim();
        fallbackPrefix = fallbackPrefix.toLowerCase(Locale.ENGLISH).trim();
        boolean registered = register(label, command, false, fallbackPrefix);
        Iterator<String> iterator = command.getAliases().iterator();
        while (iterator.hasNext()) {
            if (!register(iterator.next(), command, true, fallbackPrefix)) {
                iterator.remove();
            }
        }
        if (!registered) {
            command.setLabel(fallbackPrefix + ":" + label);
        }
        command.register(this);
        return registered;
    }

    private synchronized boolean register(String label, Command command, boolean isAlias, String fallbackPrefix) {
        label = label.toLowerCase(Locale.ENGLISH).trim();
        knownCommands.put(fallbackPrefix + ":" + label, command);
        if (isAlias && knownCommands.containsKey(label)) {
            return false;
        }
        Command conflict = knownCommands.get(label);
        if (conflict != null && conflict.getLabel().equals(label)) {
            return false;
        }
        if (!isAlias) {
            command.setLabel(label);
        }
        knownCommands.put(label, command);
        return true;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) throws CommandException {
        String[] args = commandLine.split(" ");
        if (args.length == 0) {
            return false;
        }
        String sentCommandLabel = args[0].toLowerCase(Locale.ENGLISH);
        Command target = getCommand(sentCommandLabel);
        if (target == null) {
            return false;
        }
        try {
            target.execute(sender, sentCommandLabel, Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + target, ex);
        }
        return true;
    }

    @Override
    public synchronized void clearCommands() {
        for (Command command : knownCommands.values()) {
            command.unregister(this);
        }
        // Leaves the map empty, whereas Bukkit registers its built-in commands again after
        // clearing.
        knownCommands.clear();
    }

    @Override
    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        int spaceIndex = cmdLine.indexOf(' ');
        List<String> completions = new ArrayList<>();
        if (spaceIndex == -1) {
            String prefix = sender instanceof org.bukkit.entity.Player ? "/" : "";
            for (Map.Entry<String, Command> entry : knownCommands.entrySet()) {
                if (entry.getKey().startsWith(cmdLine.toLowerCase(Locale.ENGLISH))
                        && entry.getValue().testPermissionSilent(sender)) {
                    completions.add(prefix + entry.getKey());
                }
            }
            completions.sort(String.CASE_INSENSITIVE_ORDER);
            return completions;
        }
        Command target = getCommand(cmdLine.substring(0, spaceIndex));
        if (target == null || !target.testPermissionSilent(sender)) {
            return null;
        }
        String[] args = cmdLine.substring(spaceIndex + 1).split(" ", -1);
        try {
            return target.tabComplete(sender, cmdLine.substring(0, spaceIndex), args);
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing tab-completer for '" + cmdLine + "' in "
                    + target, ex);
        }
    }

    @Override
    public Map<String, Command> getKnownCommands() {
        return knownCommands;
    }

    public Server getServer() {
        return server;
    }
}
