// Stand-in for the Bukkit API (host server): JavaPluginLoader, creates, enables and disables Java plug-ins.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    private final Server server;

    public JavaPluginLoader(Server instance) {
        this.server = instance;
    }

    public Plugin loadPlugin(PluginDescriptionFile description, File dataFolder, ClassLoader classLoader)
            throws ReflectiveOperationException {
        Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, classLoader)
                .asSubclass(JavaPlugin.class);
        JavaPlugin plugin = main.getDeclaredConstructor().newInstance();
        plugin.init(server, description, dataFolder, classLoader);
        return plugin;
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        // Bukkit calls a PluginEnableEvent afterwards and rejects a non-JavaPlugin with
        // IllegalArgumentException. Here no event is called, and a failed cast is only logged.
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling "
                    + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
    }
}
