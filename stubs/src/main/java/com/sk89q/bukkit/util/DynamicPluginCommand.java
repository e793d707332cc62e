// Stand-in for WorldEdit (WE 6 Bukkit glue): DynamicPluginCommand, a command WorldEdit registers at run time.
package com.sk89q.bukkit.util;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class DynamicPluginCommand extends Command {
    protected final CommandExecutor owner;
    protected Object registeredWith;
    protected String[] permissions = new String[0];

    public DynamicPluginCommand(String name, CommandExecutor owner, Object registeredWith) {
        super(name);
        this.owner = owner;
        this.registeredWith = registeredWith;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        return owner.onCommand(sender, this, label, args);
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
        setPermission(permissions == null ? null : String.join(";", permissions));
    }

    @Override
    public boolean testPermissionSilent(CommandSender sender) {
        if (registeredWith instanceof CommandInspector) {
            return ((CommandInspector) registeredWith).testPermission(sender, this);
        }
        return super.testPermissionSilent(sender);
    }
}
