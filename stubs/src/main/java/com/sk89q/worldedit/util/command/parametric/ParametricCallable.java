// Stand-in for WorldEdit (WE 6 command framework): ParametricCallable, a command backed by an annotated method.
package com.sk89q.worldedit.util.command.parametric;

import com.sk89q.minecraft.util.commands.CommandPermissions;
import com.sk89q.worldedit.util.command.CommandCallable;
import com.sk89q.worldedit.util.command.SimpleDescription;

import java.lang.reflect.Method;

public class ParametricCallable implements CommandCallable {
    private final SimpleDescription description = new SimpleDescription();
    private final CommandPermissions commandPermissions;

    public ParametricCallable(Method method) {
        // The annotation is read, but the description's permissions stay empty here; WorldEdit
        // copies the @CommandPermissions values into them.
        this.commandPermissions = method.getAnnotation(CommandPermissions.class);
    }

    @Override
    public SimpleDescription getDescription() {
        return description;
    }
}
