// Stand-in for FastAsyncWorldEdit (FAWE): BukkitCommand, runs a FaweCommand for Bukkit.
package com.boydti.fawe.bukkit;

import com.boydti.fawe.object.FaweCommand;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class BukkitCommand implements CommandExecutor {
    private final FaweCommand cmd;

    public BukkitCommand(FaweCommand cmd) {
        this.cmd = cmd;
    }

    public FaweCommand getCommand() {
        return cmd;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
