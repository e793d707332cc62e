/*
 * Pairs a tag name with a live value container and a default container, and tracks whether the
 * live value was set from a string. readFromString sets the modified flag before parsing, so a
 * parse that throws still counts as modified. reset clears the flag and copies the default back
 * through its string form.
 */
package net.drasavel.bukkit.service.things.custom;

import net.drasavel.bukkit.service.things.serializing.IValueContainer;

public class ThingTag {
    private final String name;
    private final IValueContainer value;
    private final IValueContainer defaultValue;
    /**
     * Starts false; CustomThing.saveToConfig writes only tags whose flag is set.
     */
    private boolean modified;

    public ThingTag(String name, IValueContainer value, IValueContainer defaultValue) {
        this.name = name;
        this.value = value;
        this.defaultValue = defaultValue;
    }

    public IValueContainer getValue() {
        return value;
    }

    public IValueContainer getDefaultValue() {
        return defaultValue;
    }

    public void reset() {
        modified = false;
        value.fromString(defaultValue.toString());
    }

    public boolean isModified() {
        return modified;
    }

    public String getName() {
        return name;
    }

    public void readFromString(String string) {
        modified = true;
        value.fromString(string);
    }
}
