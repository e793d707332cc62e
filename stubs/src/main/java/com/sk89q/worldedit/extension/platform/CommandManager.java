// Stand-in for WorldEdit: CommandManager, the one dispatcher of WorldEdit's commands.
package com.sk89q.worldedit.extension.platform;

import com.sk89q.worldedit.util.command.SimpleDispatcher;

public final class CommandManager {
    private static final CommandManager instance = new CommandManager();
    private final SimpleDispatcher dispatcher = new SimpleDispatcher();

    private CommandManager() {
    }

    public static CommandManager getInstance() {
        return instance;
    }

    public SimpleDispatcher getDispatcher() {
        return dispatcher;
    }
}
