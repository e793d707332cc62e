/*
 * Wraps a WorldEdit CommandInspector: the help texts still come from the wrapped inspector, while
 * the permission test checks only one fixed permission string.
 */
package net.drasavel.bukkit.service.gamesystems.command;

import com.sk89q.bukkit.util.CommandInspector;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

class ContainerCommandInspectorBukkit implements CommandInspector {
    private final CommandInspector inspector;
    private final String perm;

    public ContainerCommandInspectorBukkit(CommandInspector inspector, String perm) {
        this.inspector = inspector;
        this.perm = perm;
    }

    @Override
    public String getShortText(Command command) {
        return inspector.getShortText(command);
    }

    @Override
    public String getFullText(Command command) {
        return inspector.getFullText(command);
    }

    public boolean testPermission(CommandSender sender, Command command) {
        // The command argument is ignored, so the result depends only on the sender and perm.
        return sender.hasPermission(perm);
    }
}
