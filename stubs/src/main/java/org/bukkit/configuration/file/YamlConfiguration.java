// Stand-in for the Bukkit API (host server): YamlConfiguration, a configuration in YAML (on SnakeYAML), "==" maps as objects.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Converts between YAML text and the section tree. loadFromString parses with SnakeYAML's
 * SafeConstructor, clears the current values and rebuilds nested sections, turning maps with the
 * "==" key into objects. saveToString flattens sections, serializable objects, arrays and enums
 * into plain maps and lists before dumping.
 */
public class YamlConfiguration extends FileConfiguration {
    private final Yaml yaml;

    public YamlConfiguration() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setIndent(2);
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        LoaderOptions loaderOptions = new LoaderOptions();
        loaderOptions.setMaxAliasesForCollections(Integer.MAX_VALUE);
        yaml = new Yaml(new SafeConstructor(loaderOptions), new Representer(dumperOptions), dumperOptions, loaderOptions);
    }

    @Override
    public String saveToString() {
        String dump = yaml.dump(toPlain(this));
        return dump.equals("{}\n") ? "" : dump;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            input = yaml.load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        } catch (ClassCastException e) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        map.clear();
        if (input == null) {
            return;
        }
        if (!(input instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        // An "==" alias that names no known class throws IllegalArgumentException from here, after
        // the old values were cleared, and loadConfiguration does not catch it; Bukkit reports
        // such an object as an InvalidConfigurationException.
        fill((Map<?, ?>) input, this);
    }

    private void fill(Map<?, ?> input, ConfigurationSection section) {
        for (Map.Entry<?, ?> entry : input.entrySet()) {
            String key = entry.getKey().toString();
            Object value = entry.getValue();
            if (value instanceof Map && !((Map<?, ?>) value).containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)) {
                fill((Map<?, ?>) value, section.createSection(key));
            } else {
                section.set(key, fromPlain(value));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object fromPlain(Object value) {
        if (value instanceof Map) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                result.put(entry.getKey().toString(), fromPlain(entry.getValue()));
            }
            return result.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)
                    ? ConfigurationSerialization.deserializeObject(result) : result;
        }
        if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                result.add(fromPlain(item));
            }
            return result;
        }
        return value;
    }

    private static Object toPlain(Object value) {
        if (value instanceof ConfigurationSection) {
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((ConfigurationSection) value).getValues(false).entrySet()) {
                result.put(entry.getKey(), toPlain(entry.getValue()));
            }
            return result;
        }
        if (value instanceof ConfigurationSerializable) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY,
                    ConfigurationSerialization.getAlias(((ConfigurationSerializable) value).getClass()));
            for (Map.Entry<String, Object> entry : ((ConfigurationSerializable) value).serialize().entrySet()) {
                result.put(entry.getKey(), toPlain(entry.getValue()));
            }
            return result;
        }
        if (value instanceof Map) {
            Map<Object, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                result.put(entry.getKey(), toPlain(entry.getValue()));
            }
            return result;
        }
        if (value instanceof Iterable) {
            List<Object> result = new ArrayList<>();
            for (Object item : (Iterable<?>) value) {
                result.add(toPlain(item));
            }
            return result;
        }
        if (value instanceof Object[]) {
            return toPlain(java.util.Arrays.asList((Object[]) value));
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException | java.nio.file.NoSuchFileException ex) {
            // an absent file is an empty configuration
        } catch (IOException | InvalidConfigurationException ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", ex);
        }
        return config;
    }
}
