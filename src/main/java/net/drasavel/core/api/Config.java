package net.drasavel.core.api;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * A YAML-backed configuration. Paths are dot-separated ("groups.moder.command").
 */
public interface Config {
    /**
     * Returns the stored value, or stores {@code def}, saves the file and returns it. A null
     * {@code def} stores nothing.
     */
    <T> T getOrSet(String path, T def);

    Number getOrSetNumber(String path, Number def);

    /** Stores the value and saves the file only when the path is absent. */
    void setIfNotExist(String path, Object value);

    /** Same as {@link #setIfNotExist(String, Object)}. */
    void setDefault(String path, Object value);

    /** A comment written at the top of the file on save. */
    void setDescription(String text);

    Object get(String path);

    String getString(String path);

    int getInt(String path);

    boolean getBoolean(String path);

    /** An empty list when the path is absent. */
    List<String> getStringList(String path);

    /** Null when the path does not hold a list. */
    List<?> getList(String path);

    /** The child keys of a section in file order; empty when the path is not a section. */
    Set<String> getKeys(String path);

    /** The top-level keys. */
    Set<String> getKeys();

    boolean contains(String path);

    /** Stores in memory only; null removes the path. */
    void set(String path, Object value);

    void setAndSave(String path, Object value);

    void save();

    /** Reads the file again. */
    void reload();

    /** The backing file, or null for a config made from text. */
    File getFile();
}
