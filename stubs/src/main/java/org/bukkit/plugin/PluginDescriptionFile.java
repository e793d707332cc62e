// Stand-in for the Bukkit API (host server): PluginDescriptionFile, the parsed plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final String description;
    private final List<String> authors = new ArrayList<>();
    private final List<String> depend = new ArrayList<>();
    private final List<String> softDepend = new ArrayList<>();
    private final Map<String, Map<String, Object>> commands;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        this(new Yaml().<Map<String, Object>>load(stream));
    }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        this(new Yaml().<Map<String, Object>>load(reader));
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName.replace(' ', '_');
        this.version = pluginVersion;
        this.main = mainClass;
        this.description = null;
        this.commands = Map.of();
    }

    @SuppressWarnings("unchecked")
    private PluginDescriptionFile(Map<String, Object> map) throws InvalidDescriptionException {
        // Accepts any characters in the name and any main class; Bukkit's parser also rejects
        // names with characters other than letters, digits, spaces, underscores, dots and hyphens,
        // and mains in the org.bukkit namespace.
        if (map == null || map.get("name") == null || map.get("main") == null || map.get("version") == null) {
            throw new InvalidDescriptionException("plugin.yml needs name, version and main");
        }
        this.name = map.get("name").toString().replace(' ', '_');
        this.version = map.get("version").toString();
        this.main = map.get("main").toString();
        this.description = map.get("description") == null ? null : map.get("description").toString();
        addAll(authors, map.get("authors"));
        if (map.get("author") != null) {
            authors.add(0, map.get("author").toString());
        }
        addAll(depend, map.get("depend"));
        addAll(softDepend, map.get("softdepend"));
        Object commandMap = map.get("commands");
        this.commands = commandMap instanceof Map ? (Map<String, Map<String, Object>>) commandMap : Map.of();
    }

    /**
     * Silently skips a value that is not a list, where Bukkit throws InvalidDescriptionException.
     */
    private static void addAll(List<String> list, Object value) {
        if (value instanceof Iterable) {
            ((Iterable<?>) value).forEach(item -> list.add(item.toString()));
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
