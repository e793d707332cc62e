/*
 * Holds a text tag value exactly as given: fromString stores it untrimmed and toString returns it,
 * so the round trip is unchanged.
 */
package net.drasavel.bukkit.service.things.serializing.container;

import net.drasavel.bukkit.service.things.serializing.IValueContainer;

public class StringContainer implements IValueContainer<String> {

    private String value;

    public StringContainer() {
    }

    public StringContainer(String value) {
        this.value = value;
    }

    @Override
    public String get() {
        return value;
    }

    @Override
    public void fromString(String string) {
        value = string;
    }

    @Override
    public String toString() {
        // A no-argument instance returns null here until fromString or the value constructor sets
        // a value.
        return value;
    }

    @Override
    public ValueType getValueType() {
        return ValueType.STRING;
    }
}
