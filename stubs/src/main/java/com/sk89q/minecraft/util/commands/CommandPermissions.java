// Stand-in for WorldEdit (WE 6 command framework): CommandPermissions, the nodes a command method needs.
package com.sk89q.minecraft.util.commands;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CommandPermissions {
    String[] value();
}
