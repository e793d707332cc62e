// Stand-in for the Bukkit API (host server): Configuration, a root section with defaults.
package org.bukkit.configuration;

import java.util.Map;

public interface Configuration extends ConfigurationSection {
    void addDefaults(Map<String, Object> defaults);

    void addDefaults(Configuration defaults);

    void setDefaults(Configuration defaults);

    Configuration getDefaults();
}
