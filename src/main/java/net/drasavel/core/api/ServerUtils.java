/*
 * Resolves this server's name once at class load and loads base.yml on first request, filling
 * missing keys with defaults and writing the file back only when something was added. The name
 * lookup may itself trigger that first load, after which the single Config instance is shared by
 * every caller.
 */
package net.drasavel.core.api;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This server's name and the base config {@code base.yml} in the working folder.
 */
public final class ServerUtils {
    private static Config baseConfig;

    /**
     * The system property {@code drasavel.server}, else base.yml's {@code server-name}, else the
     * working folder's name.
     */
    public static final String CURRENT_SERVER_NAME = resolveServerName();

    private ServerUtils() {
    }

    private static String resolveServerName() {
        String name = System.getProperty("drasavel.server");
        // A blank property such as -Ddrasavel.server= counts as unset, and base.yml is opened for
        // the name only when the property is unset.
        if (name == null || name.isBlank()) {
            name = getBaseConfig().getString("server-name");
        }
        if (name == null || name.isBlank()) {
            // The default server-name is "", so a fresh base.yml falls through to here: run from
            // /srv/lobby the name becomes "lobby".
            name = Path.of("").toAbsolutePath().getFileName().toString();
        }
        return name;
    }

    /** base.yml, written with its defaults on first use. */
    public static synchronized Config getBaseConfig() {
        if (baseConfig == null) {
            Config config = new YamlConfig(new File("base.yml"));
            Map<String, Object> defaults = new LinkedHashMap<>();
            defaults.put("server-name", "");
            defaults.put("profiles", new ArrayList<>());
            defaults.put("mysql.host", "localhost");
            defaults.put("mysql.port", 3306);
            defaults.put("mysql.database", "drasavel");
            defaults.put("mysql.user", "drasavel");
            defaults.put("mysql.password", "drasavel");
            defaults.put("redis.host", "localhost");
            defaults.put("redis.port", 6379);
            defaults.put("redis.password", "");
            defaults.put("translation-url", "http://127.0.0.1:8765/translate");
            defaults.put("paste-url", "http://127.0.0.1:8765/paste");
            boolean changed = false;
            for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                // contains treats a key holding "" as present, so an emptied value such as
                // server-name is kept; dotted keys such as mysql.host are stored as nested
                // sections.
                if (!config.contains(entry.getKey())) {
                    config.set(entry.getKey(), entry.getValue());
                    changed = true;
                }
            }
            if (changed) {
                config.save();
            }
            baseConfig = config;
        }
        return baseConfig;
    }
}
