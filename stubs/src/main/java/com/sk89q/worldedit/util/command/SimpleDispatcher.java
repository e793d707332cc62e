// Stand-in for WorldEdit (WE 6 command framework): SimpleDispatcher, sub-commands by alias.
package com.sk89q.worldedit.util.command;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SimpleDispatcher implements CommandCallable {
    private final Map<String, CommandMapping> commands = new HashMap<>();
    private final SimpleDescription description = new SimpleDescription();

    public void registerCommand(CommandCallable callable, String... aliases) {
        CommandMapping mapping = new CommandMapping(callable);
        for (String alias : aliases) {
            // A repeated alias silently replaces the earlier mapping in this stub, whereas
            // WorldEdit's dispatcher throws IllegalArgumentException.
            commands.put(alias.toLowerCase(Locale.ROOT), mapping);
        }
    }

    public CommandMapping get(String alias) {
        return commands.get(alias.toLowerCase(Locale.ROOT));
    }

    public Set<CommandMapping> getCommands() {
        return new LinkedHashSet<>(commands.values());
    }

    @Override
    public SimpleDescription getDescription() {
        return description;
    }
}
