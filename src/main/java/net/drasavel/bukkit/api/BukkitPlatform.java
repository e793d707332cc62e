/*
 * Adapts a Bukkit plugin to the core Platform interface, taking the name from the plugin
 * description and the class loader from the plugin's own class.
 */
package net.drasavel.bukkit.api;

import net.drasavel.core.api.Platform;

import org.bukkit.plugin.Plugin;

public class BukkitPlatform implements Platform {
    private final Plugin plugin;

    public BukkitPlatform(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getPluginName() {
        return plugin.getDescription().getName();
    }

    @Override
    public ClassLoader getPluginClassLoader() {
        return plugin.getClass().getClassLoader();
    }

    public Plugin getPlugin() {
        return plugin;
    }
}
