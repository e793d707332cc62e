// Stand-in for WorldEdit: Operation, work that runs in steps.
package com.sk89q.worldedit.function.operation;

public interface Operation {
    /**
     * Runs the next step and returns the operation to run after it, or null when done.
     */
    Operation resume();
}
