// Stand-in for the Bukkit API (host server): PluginIdentifiableCommand, a command owned by a plug-in.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public interface PluginIdentifiableCommand {
    Plugin getPlugin();
}
