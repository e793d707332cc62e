package net.drasavel.core.api;

import java.io.File;

/**
 * The program the core runs in (a Bukkit plug-in, a proxy plug-in).
 */
public interface Platform {
    String getPluginName();

    ClassLoader getPluginClassLoader();

    /** The plug-in's data folder, "plugins/NAME" under the working folder. */
    default File getPluginDirectory() {
        return new File("plugins", getPluginName());
    }
}
