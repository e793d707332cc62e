// Stand-in for WorldEdit (WE 6 command framework): CommandMapping, a callable registered under an alias.
package com.sk89q.worldedit.util.command;

public class CommandMapping {
    private final CommandCallable callable;

    public CommandMapping(CommandCallable callable) {
        this.callable = callable;
    }

    public CommandCallable getCallable() {
        return callable;
    }

    public SimpleDescription getDescription() {
        return callable.getDescription();
    }
}
