// Stand-in for the Bukkit API (host server): JavaPlugin, the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;

public abstract class JavaPlugin implements Plugin {
    private boolean isEnabled = false;
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private FileConfiguration newConfig;
    private File configFile;
    private Logger logger;

    /**
     * Bukkit's constructor throws IllegalStateException unless the class was loaded by its plug-in
     * class loader. This one accepts any caller and leaves every field null until init runs.
     */
    public JavaPlugin() {
    }

    final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.configFile = new File(dataFolder, "config.yml");
        this.logger = new PluginLogger(this);
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public FileConfiguration getConfig() {
        if (newConfig == null) {
            reloadConfig();
        }
        return newConfig;
    }

    @Override
    public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(configFile);
        InputStream defConfigStream = getResource("config.yml");
        if (defConfigStream != null) {
            newConfig.setDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defConfigStream, StandardCharsets.UTF_8)));
        }
    }

    @Override
    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, ex);
        }
    }

    @Override
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            saveResource("config.yml", false);
        }
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) {
            throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        }
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
        }
        File outFile = new File(dataFolder, resourcePath);
        try (InputStream input = in) {
            outFile.getParentFile().mkdirs();
            if (!outFile.exists() || replace) {
                Files.copy(input, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                logger.log(Level.WARNING, "Could not save " + outFile.getName() + " to " + outFile
                        + " because " + outFile.getName() + " already exists.");
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, ex);
        }
    }

    @Override
    public InputStream getResource(String filename) {
        try {
            URL url = classLoader.getResource(filename);
            if (url == null) {
                return null;
            }
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException ex) {
            return null;
        }
    }

    protected final ClassLoader getClassLoader() {
        return classLoader;
    }

    protected final void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            if (isEnabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }

    public PluginCommand getCommand(String name) {
        Command command = server.getCommandMap().getCommand(name.toLowerCase(java.util.Locale.ROOT));
        // Bukkit also tries the prefixed name when the plain name belongs to another plug-in. Here
        // that second lookup runs only when the plain name is missing, so a plain name owned by
        // another plug-in gives null.
        if (command == null) {
            command = server.getCommandMap().getCommand(description.getName().toLowerCase(java.util.Locale.ROOT)
                    + ":" + name.toLowerCase(java.util.Locale.ROOT));
        }
        return command instanceof PluginCommand && ((PluginCommand) command).getPlugin() == this
                ? (PluginCommand) command : null;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public String toString() {
        return description.getFullName();
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        // Bukkit takes the plug-in from the class loader that loaded clazz. This stub returns the
        // first registered plug-in that is an instance of clazz, whatever loader it came from, and
        // a plug-in not yet added to the manager is not found.
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            if (clazz.isInstance(plugin)) {
                return clazz.cast(plugin);
            }
        }
        throw new IllegalStateException(clazz + " is not loaded by the host");
    }

    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            if (plugin.getClass().getClassLoader() == clazz.getClassLoader() && plugin instanceof JavaPlugin) {
                return (JavaPlugin) plugin;
            }
        }
        throw new IllegalArgumentException(clazz + " is not provided by a plug-in");
    }
}
