// Stand-in for WorldEdit: Operations, runs operations to completion.
package com.sk89q.worldedit.function.operation;

public final class Operations {
    private Operations() {
    }

    public static void completeLegacy(Operation operation) {
        while (operation != null) {
            operation = operation.resume();
        }
    }
}
