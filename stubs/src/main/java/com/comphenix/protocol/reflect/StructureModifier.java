// Stand-in for ProtocolLib (4.x API): reads and writes the fields of one type in a packet, here a list of values.
package com.comphenix.protocol.reflect;

import java.util.ArrayList;
import java.util.List;

public class StructureModifier<T> {
    private final List<Object> values;
    private final EquivalentConverter<T> converter;

    public StructureModifier(List<Object> values) {
        this(values, null);
    }

    public StructureModifier(List<Object> values, EquivalentConverter<T> converter) {
        this.values = values;
        this.converter = converter;
    }

    @SuppressWarnings("unchecked")
    public T read(int index) {
        Object value = index < values.size() ? values.get(index) : null;
        return converter == null || value == null ? (T) value : converter.getSpecific(value);
    }

    public StructureModifier<T> write(int index, T value) {
        while (values.size() <= index) values.add(null);
        values.set(index, converter == null || value == null ? value : converter.getGeneric(value));
        return this;
    }

    /**
     * Ignores the type argument and shares this list, unlike ProtocolLib, which keeps only the
     * fields of that type.
     */
    public <R> StructureModifier<R> withType(Class<?> type, EquivalentConverter<R> converter) {
        return new StructureModifier<>(values, converter);
    }

    public int size() {
        return values.size();
    }

    public List<T> getValues() {
        List<T> result = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) result.add(read(i));
        return result;
    }
}
