package net.drasavel.bukkit.service.things.serializing;

/**
 * A tag value that is stored as text: fromString reads it, toString writes it.
 */
public interface IValueContainer<T> {

    T get();

    /**
     * Throws when the text is no value of this type.
     */
    void fromString(String string);

    @Override
    String toString();

    ValueType getValueType();

    /**
     * The kind of a value, named to the player by a message key.
     */
    enum ValueType {
        INTEGER("thing_value_type_integer"),
        STRING("thing_value_type_string");

        private final String nameKey;

        ValueType(String nameKey) {
            this.nameKey = nameKey;
        }

        public String getNameKey() {
            return nameKey;
        }
    }
}
