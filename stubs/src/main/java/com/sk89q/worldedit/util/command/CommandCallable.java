// Stand-in for WorldEdit (WE 6 command framework): CommandCallable, something a command name maps to.
package com.sk89q.worldedit.util.command;

public interface CommandCallable {
    SimpleDescription getDescription();
}
