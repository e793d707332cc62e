// Stand-in for the Bukkit API (host server): ConfigurationSerializable, an object stored in configs as a map.
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
