// Stand-in for CraftBukkit (host server): the server's own commands that the plug-in unregisters at start. op,
// deop and version do their work; the others exist only as names and answer that the stand-in does not run them.
package org.bukkit.craftbukkit.v1_16_R1.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

public final class VanillaCommand extends Command {

    private VanillaCommand(String name, String... aliases) {
        super(name, "", "/" + name, Arrays.asList(aliases));
        setPermission(name.equals("version") ? "bukkit.command.version" : "minecraft.command." + name);
    }

    /** Bukkit's commands, registered when the server is made. */
    public static void registerBukkit(CommandMap map) {
        map.register("bukkit", new VanillaCommand("version", "about", "icanhasbukkit"));
        map.register("bukkit", new VanillaCommand("reload", "rl"));
    }

    /** Minecraft's commands, registered after the plug-ins are enabled: a name a plug-in took stays the plug-in's. */
    public static void registerMinecraft(CommandMap map) {
        for (String name : List.of("op", "deop", "give", "defaultgamemode", "ban", "pardon", "ban-ip", "banlist")) {
            map.register("minecraft", new VanillaCommand(name));
        }
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!testPermission(sender)) {
            return true;
        }
        switch (getName()) {
            case "version":
                sender.sendMessage("This server is running " + Bukkit.getName() + " version " + Bukkit.getVersion());
                return true;
            case "op":
            case "deop":
                if (args.length != 1) {
                    sender.sendMessage(usageMessage + " <player>");
                    return true;
                }
                Bukkit.getOfflinePlayer(args[0]).setOp(getName().equals("op"));
                sender.sendMessage("Made " + args[0] + (getName().equals("op") ? " a server operator" : " no longer a server operator"));
                return true;
            default:
                sender.sendMessage("/" + getName() + " is not run by the host stand-in");
                return true;
        }
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return Collections.emptyList();
    }
}
