/*
 * Holds a YAML document as a tree of ordered maps and lists addressed by dot-separated paths, read
 * from a file or from text and written back as block-style YAML. Every path operation goes through
 * section, which walks or creates the intermediate maps, and the getters coerce loosely typed
 * values with zero, null or empty results for missing keys. Process-wide adapters convert platform
 * value types on load and write, and the getOrSet family and setAndSave rewrite the whole file
 * after each change.
 */
package net.drasavel.core.api;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * {@link Config} on SnakeYAML. Values are kept in memory as they were set; they become plain YAML
 * data only when the file is written.
 */
public class YamlConfig implements Config {
    /**
     * Static, so one setValueAdapters call affects every config instance, including ones created
     * earlier; identity until set.
     */
    private static volatile UnaryOperator<Object> serializer = UnaryOperator.identity();
    private static volatile UnaryOperator<Object> deserializer = UnaryOperator.identity();

    private final File file;
    /**
     * Replaced wholesale by each load.
     */
    private Map<String, Object> root = new LinkedHashMap<>();
    private String description;

    public YamlConfig(File file) {
        this.file = file;
        reload();
    }

    /** Text that is not a YAML mapping (including "") gives an empty config. */
    public YamlConfig(String yamlText) {
        this.file = null;
        load(yamlText);
    }

    /**
     * Lets the platform keep its own value types in any config: {@code serializer} turns such a
     * value into plain YAML data (maps, lists, strings, numbers) when writing, {@code deserializer}
     * gets every loaded value (maps after their children) and may turn it back.
     */
    public static void setValueAdapters(UnaryOperator<Object> serializer, UnaryOperator<Object> deserializer) {
        YamlConfig.serializer = serializer;
        YamlConfig.deserializer = deserializer;
    }

    @Override
    public synchronized void reload() {
        if (file == null) {
            return;
        }
        try {
            load(file.exists() ? Files.readString(file.toPath(), StandardCharsets.UTF_8) : "");
        } catch (IOException e) {
            throw new IllegalStateException("Не удалось прочитать " + file, e);
        }
    }

    /** A file that is not valid YAML throws (and the file stays as it is); other text gives an empty config. */
    @SuppressWarnings("unchecked")
    private void load(String text) {
        Object loaded = null;
        try {
            // If parsing throws, a file config keeps its previous root because the exception
            // leaves before the assignment below; a text config falls back to an empty map.
            loaded = new Yaml().load(text);
        } catch (RuntimeException e) {
            if (file != null) {
                throw new IllegalStateException("Ошибка в YAML файла " + file + ": " + e.getMessage(), e);
            }
        }
        // A document whose top level is a list or a scalar, such as "- a", is dropped just like
        // empty text.
        root = loaded instanceof Map ? (Map<String, Object>) fromYaml(loaded) : new LinkedHashMap<>();
    }

    private static Object fromYaml(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, child) -> map.put(String.valueOf(key), fromYaml(child)));
            value = map;
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(child -> list.add(fromYaml(child)));
            value = list;
        }
        // Applied after the children, so the deserializer sees maps and lists already converted,
        // with keys made strings (a YAML key 1 is read back under path "1").
        return deserializer.apply(value);
    }

    private static Object toYaml(Object value) {
        // The serializer runs before the type checks, so it may turn a platform object into a map
        // or list that is then converted recursively.
        value = serializer.apply(value);
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, child) -> map.put(String.valueOf(key), toYaml(child)));
            return map;
        }
        if (value instanceof Iterable) {
            List<Object> list = new ArrayList<>();
            ((Iterable<?>) value).forEach(child -> list.add(toYaml(child)));
            return list;
        }
        if (value instanceof Object[]) {
            // Arrays are written as YAML lists, and the resulting list passes through the
            // serializer once more.
            return toYaml(List.of((Object[]) value));
        }
        return value;
    }

    public synchronized String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setAllowUnicode(true);
        options.setWidth(Integer.MAX_VALUE);
        StringBuilder text = new StringBuilder();
        if (description != null) {
            for (String line : description.split("\n")) {
                text.append("# ").append(line).append('\n');
            }
        }
        // An empty root writes only the description header, or an empty string, rather than a
        // dumped empty mapping.
        if (!root.isEmpty()) {
            text.append(new Yaml(options).dump(toYaml(root)));
        }
        return text.toString();
    }

    @Override
    public String toString() {
        return saveToString();
    }

    @Override
    public synchronized void save() {
        if (file == null) {
            return;
        }
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                // Creates missing parent folders, such as plugins/NAME for a plug-in config; the
                // write then replaces the whole file.
                parent.mkdirs();
            }
            Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Не удалось сохранить " + file, e);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> section(String path, boolean create) {
        Map<String, Object> section = root;
        String[] parts = path.split("\\.");
        // Walks every part but the last: for "a.b.c" it visits a and b, and lastKey later picks c.
        // With create set, a non-map value in the way is replaced, so set("a.b", 1) on {a: 3}
        // gives {a: {b: 1}}.
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.get(parts[i]);
            if (!(child instanceof Map)) {
                if (!create) {
                    // Reading stops at the first missing or non-map part, so get("a.b") on {a: 3}
                    // is null.
                    return null;
                }
                child = new LinkedHashMap<String, Object>();
                section.put(parts[i], child);
            }
            section = (Map<String, Object>) child;
        }
        return section;
    }

    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    @Override
    public synchronized Object get(String path) {
        if (path.isEmpty()) {
            return root;
        }
        Map<String, Object> section = section(path, false);
        return section == null ? null : section.get(lastKey(path));
    }

    @Override
    public synchronized void set(String path, Object value) {
        if (value == null) {
            Map<String, Object> section = section(path, false);
            if (section != null) {
                // Only the leaf is removed; intermediate maps left empty stay in the tree.
                section.remove(lastKey(path));
            }
        } else {
            section(path, true).put(lastKey(path), value);
        }
    }

    @Override
    public synchronized boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T getOrSet(String path, T def) {
        Object value = get(path);
        if (value == null) {
            if (def != null) {
                // A null default is returned without touching the config, while any other default
                // is stored and the file saved.
                setAndSave(path, def);
            }
            return def;
        }
        if (def instanceof Number && value instanceof Number && def.getClass() != value.getClass()) {
            // Converts to the default's boxed type, so stored 2.5 with default 10 returns the
            // Integer 2; types other than the six listed come back unchanged.
            return (T) convertNumber((Number) value, def.getClass());
        }
        return (T) value;
    }

    private static Number convertNumber(Number value, Class<?> type) {
        if (type == Integer.class) return value.intValue();
        if (type == Long.class) return value.longValue();
        if (type == Double.class) return value.doubleValue();
        if (type == Float.class) return value.floatValue();
        if (type == Short.class) return value.shortValue();
        if (type == Byte.class) return value.byteValue();
        return value;
    }

    @Override
    public synchronized Number getOrSetNumber(String path, Number def) {
        Object value = get(path);
        if (value instanceof Number) {
            // Stored numbers come back in their own type, not the default's.
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                // Numeric text such as "3" comes back as the Double 3.0; any other value,
                // including a missing key, is overwritten with def and saved.
                return Double.parseDouble((String) value);
            } catch (NumberFormatException ignored) {
                // replaced by the default below
            }
        }
        setAndSave(path, def);
        return def;
    }

    @Override
    public synchronized void setIfNotExist(String path, Object value) {
        if (!contains(path)) {
            setAndSave(path, value);
        }
    }

    @Override
    public void setDefault(String path, Object value) {
        setIfNotExist(path, value);
    }

    @Override
    public synchronized void setDescription(String text) {
        this.description = text;
    }

    @Override
    public synchronized void setAndSave(String path, Object value) {
        set(path, value);
        save();
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    /** {@link #getString(String)} with {@code &} colour codes turned into {@code §}. */
    public String getStringColor(String path) {
        String value = getString(path);
        return value == null ? null : Message.colorize(value);
    }

    @Override
    public int getInt(String path) {
        Object value = get(path);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // A missing key gives 0 and text is trimmed and parsed, so " 7 " gives 7 while "abc"
        // throws NumberFormatException; numbers are truncated, 2.9 giving 2.
        return value == null ? 0 : Integer.parseInt(value.toString().trim());
    }

    public double getDouble(String path) {
        Object value = get(path);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value == null ? 0 : Double.parseDouble(value.toString().trim());
    }

    @Override
    public boolean getBoolean(String path) {
        Object value = get(path);
        // Text is parsed ignoring case, so "TRUE" is true, and anything but "true" is false, as is
        // a missing key.
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object element : (List<?>) value) {
                // Null elements are skipped and the rest converted with toString; a missing or
                // non-list value gives an empty list.
                if (element != null) {
                    list.add(element.toString());
                }
            }
        }
        return list;
    }

    @Override
    public List<?> getList(String path) {
        Object value = get(path);
        // Returns the stored list object itself, not a copy, so changing it changes the config
        // without a save; null when the value is not a list.
        return value instanceof List ? (List<?>) value : null;
    }

    @Override
    public synchronized Set<String> getKeys(String path) {
        Set<String> keys = new LinkedHashSet<>();
        Object value = get(path);
        // The keys are copied in insertion order, one level deep; a missing or non-map path gives
        // an empty set.
        if (value instanceof Map) {
            ((Map<?, ?>) value).keySet().forEach(key -> keys.add(String.valueOf(key)));
        }
        return keys;
    }

    @Override
    public Set<String> getKeys() {
        return getKeys("");
    }

    @Override
    public File getFile() {
        return file;
    }
}
