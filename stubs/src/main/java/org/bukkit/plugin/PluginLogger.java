// Stand-in for the Bukkit API (host server): PluginLogger, a logger that prefixes the plug-in's name.
package org.bukkit.plugin;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class PluginLogger extends Logger {
    private final String pluginName;

    public PluginLogger(Plugin context) {
        super(context.getClass().getCanonicalName(), null);
        pluginName = "[" + context.getDescription().getName() + "] ";
        setParent(Logger.getLogger(""));
        setLevel(Level.ALL);
    }

    @Override
    public void log(LogRecord logRecord) {
        logRecord.setMessage(pluginName + logRecord.getMessage());
        super.log(logRecord);
    }
}
