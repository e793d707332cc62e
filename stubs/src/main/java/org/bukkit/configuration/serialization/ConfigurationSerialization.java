// Stand-in for the Bukkit API (host server): ConfigurationSerialization, turns "==" maps back into objects.
package org.bukkit.configuration.serialization;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

/**
 * Maps "==" aliases to serializable classes and rebuilds objects through a static deserialize or
 * valueOf(Map), else a Map constructor, logging and returning null when reflection fails.
 */
public class ConfigurationSerialization {
    public static final String SERIALIZED_TYPE_KEY = "==";
    private static final Map<String, Class<? extends ConfigurationSerializable>> aliases = new HashMap<>();
    private final Class<? extends ConfigurationSerializable> clazz;

    static {
        registerClass(Vector.class);
        registerClass(ItemStack.class);
        registerClass(PotionEffect.class);
        registerClass(Location.class);
    }

    protected ConfigurationSerialization(Class<? extends ConfigurationSerializable> clazz) {
        this.clazz = clazz;
    }

    public ConfigurationSerializable deserialize(Map<String, ?> args) {
        try {
            for (String name : new String[] {"deserialize", "valueOf"}) {
                try {
                    Method method = clazz.getDeclaredMethod(name, Map.class);
                    if (Modifier.isStatic(method.getModifiers())
                            && ConfigurationSerializable.class.isAssignableFrom(method.getReturnType())) {
                        method.setAccessible(true);
                        // A method that throws or returns null ends the search here; Bukkit then
                        // tries valueOf and the constructor.
                        return (ConfigurationSerializable) method.invoke(null, args);
                    }
                } catch (NoSuchMethodException e) {
                    // try the next way
                }
            }
            Constructor<? extends ConfigurationSerializable> ctor = clazz.getDeclaredConstructor(Map.class);
            ctor.setAccessible(true);
            return ctor.newInstance(args);
        } catch (ReflectiveOperationException ex) {
            Logger.getLogger(ConfigurationSerialization.class.getName()).log(Level.SEVERE,
                    "Could not call method or constructor of " + clazz + " for deserialization", ex);
            return null;
        }
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args,
            Class<? extends ConfigurationSerializable> clazz) {
        return new ConfigurationSerialization(clazz).deserialize(args);
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Object alias = args.get(SERIALIZED_TYPE_KEY);
        if (alias == null) {
            throw new IllegalArgumentException("Args doesn't contain type key ('" + SERIALIZED_TYPE_KEY + "')");
        }
        Class<? extends ConfigurationSerializable> clazz = getClassByAlias(alias.toString());
        if (clazz == null) {
            throw new IllegalArgumentException("Specified class does not exist ('" + alias + "')");
        }
        return deserializeObject(args, clazz);
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz) {
        aliases.put(getAlias(clazz), clazz);
        aliases.put(clazz.getName(), clazz);
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz, String alias) {
        aliases.put(alias, clazz);
    }

    public static Class<? extends ConfigurationSerializable> getClassByAlias(String alias) {
        Class<? extends ConfigurationSerializable> clazz = aliases.get(alias);
        if (clazz != null) {
            return clazz;
        }
        try {
            // Names missing from the alias table fall back to Class.forName, where Bukkit checks
            // only the table.
            Class<?> found = Class.forName(alias);
            return ConfigurationSerializable.class.isAssignableFrom(found)
                    ? found.asSubclass(ConfigurationSerializable.class) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static String getAlias(Class<? extends ConfigurationSerializable> clazz) {
        DelegateDeserialization delegate = clazz.getAnnotation(DelegateDeserialization.class);
        if (delegate != null && delegate.value() != clazz) {
            return getAlias(delegate.value());
        }
        SerializableAs alias = clazz.getAnnotation(SerializableAs.class);
        return alias != null ? alias.value() : clazz.getName();
    }
}
