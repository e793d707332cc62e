// Stand-in for the Bukkit API (host server): Command, a named command with aliases and a permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public abstract class Command {
    private String name;
    private String nextLabel;
    private String label;
    private List<String> aliases;
    private List<String> activeAliases;
    private CommandMap commandMap;
    protected String description;
    protected String usageMessage;
    private String permission;
    private String permissionMessage;

    protected Command(String name) {
        this(name, "", "/" + name, new ArrayList<>());
    }

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.nextLabel = name;
        this.label = name;
        this.description = description == null ? "" : description;
        this.usageMessage = usageMessage == null ? "/" + name : usageMessage;
        this.aliases = aliases;
        this.activeAliases = new ArrayList<>(aliases);
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /**
     * Bukkit's Command rejects a null sender, alias or args with IllegalArgumentException. This
     * stub checks none of them, so a null sender or args fails with NullPointerException and a
     * null alias is ignored.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
        if (args.length == 0) {
            return List.of();
        }
        String lastWord = args[args.length - 1].toLowerCase(Locale.ROOT);
        Player senderPlayer = sender instanceof Player ? (Player) sender : null;
        List<String> matched = new ArrayList<>();
        for (Player player : sender.getServer().getOnlinePlayers()) {
            String name = player.getName();
            if ((senderPlayer == null || senderPlayer.canSee(player)) && name.toLowerCase(Locale.ROOT).startsWith(lastWord)) {
                matched.add(name);
            }
        }
        matched.sort(String.CASE_INSENSITIVE_ORDER);
        return matched;
    }

    public String getName() {
        return name;
    }

    public boolean setName(String name) {
        if (!isRegistered()) {
            this.name = name == null ? "" : name;
            return true;
        }
        return false;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public boolean testPermission(CommandSender target) {
        if (testPermissionSilent(target)) {
            return true;
        }
        if (permissionMessage == null) {
            target.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command. "
                    + "Please contact the server administrators if you believe that this is in error.");
        } else if (!permissionMessage.isEmpty()) {
            for (String line : permissionMessage.replace("<permission>", permission).split("\n")) {
                target.sendMessage(line);
            }
        }
        return false;
    }

    public boolean testPermissionSilent(CommandSender target) {
        if (permission == null || permission.isEmpty()) {
            return true;
        }
        for (String p : permission.split(";")) {
            if (target.hasPermission(p)) {
                return true;
            }
        }
        return false;
    }

    public String getLabel() {
        return label;
    }

    public boolean setLabel(String name) {
        if (name == null) {
            name = "";
        }
        this.nextLabel = name;
        if (!isRegistered()) {
            this.label = name;
            return true;
        }
        return false;
    }

    public boolean register(CommandMap commandMap) {
        if (allowChangesFrom(commandMap)) {
            this.commandMap = commandMap;
            return true;
        }
        return false;
    }

    public boolean unregister(CommandMap commandMap) {
        if (allowChangesFrom(commandMap)) {
            this.commandMap = null;
            this.activeAliases = new ArrayList<>(aliases);
            this.label = nextLabel;
            return true;
        }
        return false;
    }

    private boolean allowChangesFrom(CommandMap commandMap) {
        return this.commandMap == null || this.commandMap == commandMap;
    }

    public boolean isRegistered() {
        return commandMap != null;
    }

    public List<String> getAliases() {
        return activeAliases;
    }

    public String getPermissionMessage() {
        return permissionMessage;
    }

    public String getDescription() {
        return description;
    }

    public String getUsage() {
        return usageMessage;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = aliases;
        if (!isRegistered()) {
            this.activeAliases = new ArrayList<>(aliases);
        }
        return this;
    }

    public Command setDescription(String description) {
        this.description = description == null ? "" : description;
        return this;
    }

    public Command setPermissionMessage(String permissionMessage) {
        this.permissionMessage = permissionMessage;
        return this;
    }

    public Command setUsage(String usage) {
        this.usageMessage = usage == null ? "" : usage;
        return this;
    }

    /**
     * Sends one plain line to the console only. Bukkit also sends the message back to a
     * non-console source and a grey italic copy to senders with the administrative broadcast
     * permission.
     */
    public static void broadcastCommandMessage(CommandSender source, String message) {
        Bukkit.getConsoleSender().sendMessage("[" + source.getName() + ": " + message + "]");
    }

    @Override
    public String toString() {
        return getClass().getName() + '(' + name + ')';
    }
}
