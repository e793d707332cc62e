/*
 * Holds an int tag value stored as decimal text; a no-argument instance starts at 0, and
 * fromString trims first, so " 42 " reads as 42.
 */
package net.drasavel.bukkit.service.things.serializing.container;

import net.drasavel.bukkit.service.things.serializing.IValueContainer;

public class IntegerContainer implements IValueContainer<Integer> {

    private int value;

    public IntegerContainer() {
    }

    public IntegerContainer(int value) {
        this.value = value;
    }

    @Override
    public Integer get() {
        return value;
    }

    @Override
    public void fromString(String string) {
        // Non-numeric text makes parseInt throw NumberFormatException, leaving the old value in
        // place.
        value = Integer.parseInt(string.trim());
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    @Override
    public ValueType getValueType() {
        return ValueType.INTEGER;
    }
}
