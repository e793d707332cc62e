// Stand-in for the Bukkit API (host server): MemorySection, a ConfigurationSection kept in a map.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path;
    private final String fullPath;

    protected MemorySection() {
        if (!(this instanceof Configuration)) {
            throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        }
        this.path = "";
        this.fullPath = "";
        this.parent = null;
        this.root = (Configuration) this;
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        this.path = path;
        this.parent = parent;
        // Bukkit rejects a parent whose root is null; this stub stores the null root.
        this.root = parent.getRoot();
        this.fullPath = createPath(parent, path);
    }

    /**
     * Always joins with '.', where Bukkit uses the path separator set in the root's options, so a
     * non-default separator gives different paths there.
     */
    public static String createPath(ConfigurationSection section, String key) {
        String prefix = section.getCurrentPath();
        return prefix == null || prefix.isEmpty() ? key : key == null || key.isEmpty() ? prefix : prefix + "." + key;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> result = new LinkedHashSet<>();
        Configuration rootDefaults = root == null ? null : root.getDefaults();
        ConfigurationSection defaults = getDefaultSection();
        // Adds the defaults' keys whenever defaults exist. Bukkit adds them only when the root's
        // copyDefaults option is on, which it is not by default, so with defaults set this stub
        // lists keys Bukkit would not.
        if (rootDefaults != null && defaults != null) {
            result.addAll(defaults.getKeys(deep));
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection) {
                for (String key : ((ConfigurationSection) entry.getValue()).getKeys(true)) {
                    result.add(entry.getKey() + "." + key);
                }
            }
        }
        return result;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        ConfigurationSection defaults = getDefaultSection();
        // Merges default values whenever a default section exists. Bukkit does so only with
        // copyDefaults on, so results here can hold extra entries.
        if (defaults != null) {
            result.putAll(defaults.getValues(deep));
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
            if (deep && entry.getValue() instanceof ConfigurationSection) {
                for (Map.Entry<String, Object> child : ((ConfigurationSection) entry.getValue()).getValues(true).entrySet()) {
                    result.put(entry.getKey() + "." + child.getKey(), child.getValue());
                }
            }
        }
        return result;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        return get(path, null) != null;
    }

    @Override
    public String getCurrentPath() {
        return fullPath;
    }

    @Override
    public String getName() {
        return path;
    }

    @Override
    public Configuration getRoot() {
        return root;
    }

    @Override
    public ConfigurationSection getParent() {
        return parent;
    }

    @Override
    public void addDefault(String path, Object value) {
        if (this == root) {
            throw new UnsupportedOperationException("Unsupported addDefault(String, Object) implementation");
        }
        root.addDefault(createPath(this, path), value);
    }

    @Override
    public ConfigurationSection getDefaultSection() {
        Configuration defaults = root == null ? null : root.getDefaults();
        if (defaults != null && defaults.isConfigurationSection(getCurrentPath())) {
            return defaults.getConfigurationSection(getCurrentPath());
        }
        return null;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            ConfigurationSection section = getSectionOwn(key);
            if (section == null) {
                if (value == null) {
                    return;
                }
                section = createSection(key);
            }
            section.set(path.substring(dot + 1), value);
            return;
        }
        if (value == null) {
            map.remove(path);
        } else {
            map.put(path, value);
        }
    }

    private ConfigurationSection getSectionOwn(String key) {
        Object value = map.get(key);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        int dot = path.indexOf('.');
        if (dot >= 0) {
            ConfigurationSection section = getSectionOwn(path.substring(0, dot));
            return section == null ? def : section.get(path.substring(dot + 1), def);
        }
        Object value = map.get(path);
        return value == null ? def : value;
    }

    protected Object getDefault(String path) {
        Configuration defaults = root == null ? null : root.getDefaults();
        return defaults == null ? null : defaults.get(createPath(this, path));
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            ConfigurationSection section = getSectionOwn(key);
            if (section == null) {
                section = createSection(key);
            }
            return section.createSection(path.substring(dot + 1));
        }
        MemorySection result = new MemorySection(this, path);
        map.put(path, result);
        return result;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            if (entry.getValue() instanceof Map) {
                section.createSection(entry.getKey().toString(), (Map<?, ?>) entry.getValue());
            } else {
                section.set(entry.getKey().toString(), entry.getValue());
            }
        }
        return section;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def == null ? null : def.toString());
    }

    @Override
    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null && !(val instanceof ConfigurationSection) ? val.toString() : def;
    }

    @Override
    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    @Override
    public int getInt(String path) {
        Object def = getDefault(path);
        return getInt(path, def instanceof Number ? ((Number) def).intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object val = get(path, def);
        return val instanceof Number ? ((Number) val).intValue() : def;
    }

    @Override
    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    @Override
    public boolean getBoolean(String path) {
        Object def = getDefault(path);
        return getBoolean(path, def instanceof Boolean && (Boolean) def);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object val = get(path, def);
        return val instanceof Boolean ? (Boolean) val : def;
    }

    @Override
    public boolean isBoolean(String path) {
        return get(path) instanceof Boolean;
    }

    @Override
    public double getDouble(String path) {
        Object def = getDefault(path);
        return getDouble(path, def instanceof Number ? ((Number) def).doubleValue() : 0);
    }

    @Override
    public double getDouble(String path, double def) {
        Object val = get(path, def);
        return val instanceof Number ? ((Number) val).doubleValue() : def;
    }

    @Override
    public boolean isDouble(String path) {
        return get(path) instanceof Double;
    }

    @Override
    public long getLong(String path) {
        Object def = getDefault(path);
        return getLong(path, def instanceof Number ? ((Number) def).longValue() : 0);
    }

    @Override
    public long getLong(String path, long def) {
        Object val = get(path, def);
        return val instanceof Number ? ((Number) val).longValue() : def;
    }

    @Override
    public boolean isLong(String path) {
        return get(path) instanceof Long;
    }

    @Override
    public List<?> getList(String path) {
        Object def = getDefault(path);
        return getList(path, def instanceof List ? (List<?>) def : null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        Object val = get(path, def);
        return val instanceof List ? (List<?>) val : def;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public List<String> getStringList(String path) {
        List<?> list = getList(path);
        List<String> result = new ArrayList<>();
        if (list != null) {
            for (Object object : list) {
                if (object instanceof String || object instanceof Number || object instanceof Boolean
                        || object instanceof Character) {
                    result.add(String.valueOf(object));
                }
            }
        }
        return result;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<?> list = getList(path);
        List<Integer> result = new ArrayList<>();
        if (list != null) {
            for (Object object : list) {
                // Character elements are dropped here, whereas Bukkit adds their char code,
                // turning 'A' into 65.
                if (object instanceof Number) {
                    result.add(((Number) object).intValue());
                } else if (object instanceof String) {
                    try {
                        result.add(Integer.valueOf((String) object));
                    } catch (NumberFormatException ex) {
                        // skipped like any other value that is not a number
                    }
                }
            }
        }
        return result;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<?> list = getList(path);
        List<Map<?, ?>> result = new ArrayList<>();
        if (list != null) {
            for (Object object : list) {
                if (object instanceof Map) {
                    result.add((Map<?, ?>) object);
                }
            }
        }
        return result;
    }

    @Override
    public <T> T getObject(String path, Class<T> clazz) {
        // When the stored value has the wrong type this returns null, whereas Bukkit falls back to
        // the default value if that is of the requested class.
        Object val = get(path);
        return clazz.isInstance(val) ? clazz.cast(val) : null;
    }

    @Override
    public Vector getVector(String path) {
        return getObject(path, Vector.class);
    }

    @Override
    public ItemStack getItemStack(String path) {
        return getObject(path, ItemStack.class);
    }

    @Override
    public Location getLocation(String path) {
        return getObject(path, Location.class);
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object val = get(path, null);
        if (val != null) {
            return val instanceof ConfigurationSection ? (ConfigurationSection) val : null;
        }
        val = get(path, getDefault(path));
        return val instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + getCurrentPath() + "', root='"
                + (root == null ? null : root.getClass().getSimpleName()) + "']";
    }
}
