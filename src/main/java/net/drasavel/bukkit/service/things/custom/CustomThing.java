/*
 * Gives a data thing a set of named tags, each a ThingTag pairing a live value container with its
 * default, and writes the thing into the ThingsService config. Subclasses register their tags in
 * their constructors, and registerTag copies the default into the live container through its
 * string form. saveToConfig writes the item, the name key, the type name and the modified tags.
 * Callers must then save the config themselves, as ThingsCommand does.
 */
package net.drasavel.bukkit.service.things.custom;

import java.util.HashMap;
import java.util.Map;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.service.things.ThingsService;
import net.drasavel.bukkit.service.things.serializing.IValueContainer;
import net.drasavel.bukkit.service.things.types.data.DataThing;

import org.bukkit.inventory.ItemStack;

public class CustomThing extends DataThing {
    /**
     * Set once when the class loads, from ThingsService.getInstance().
     */
    public static final ThingsService thingsService = ThingsService.getInstance();
    public final HashMap<String, ThingTag> tags = new HashMap<>();

    public CustomThing(String key, ItemStack stack, String nameKey) {
        super(key, stack, nameKey);
    }

    public HashMap<String, ThingTag> getTags() {
        return tags;
    }

    public void registerTag(String name, IValueContainer value, IValueContainer defaultValue) {
        // Registering a name again replaces the earlier tag.
        tags.put(name, new ThingTag(name, value, defaultValue));

        value.fromString(defaultValue.toString());
    }

    public ThingTag getTag(String key) {
        return tags.get(key);
    }

    public void setTag(String key, String value) {
        var tag = tags.get(key);
        // An unknown key is silently ignored.
        if (tag == null) return;

        tag.readFromString(value);

    }

    public void saveToConfig() {
        BukkitConfig cfg = thingsService.getConfig();
        cfg.set("things." + getKey() + ".item", getDefaultStack());
        cfg.set("things." + getKey() + ".name-key", getNameKey());

        // The type name is found by a reverse lookup of the exact runtime class among the
        // registered custom types. A subclass does not match its parent's entry, and an
        // unregistered class gets no type entry.
        for (Map.Entry<String, Class<? extends CustomThing>> entry : thingsService.getCustomThings().entrySet()) {
            if (entry.getValue() == getClass()) {
                cfg.set("things." + getKey() + ".type", entry.getKey());
                break;
            }
        }
        // The tags section is cleared first, so tags that were reset to their default disappear
        // from the file.
        cfg.set("things." + getKey() + ".tags", null);
        for (ThingTag tag : tags.values()) {
            if (tag.isModified())
                cfg.set("things." + getKey() + ".tags." + tag.getName(), tag.getValue().toString());
        }
    }
}
