// Stand-in for the Bukkit API (host server): FileConfiguration, a configuration read from and saved to text.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;

/**
 * Moves configuration text between files or readers and saveToString and loadFromString, writing
 * and reading files as UTF-8.
 */
public abstract class FileConfiguration extends MemoryConfiguration {
    public FileConfiguration() {
    }

    public FileConfiguration(Configuration defaults) {
        super(defaults);
    }

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void save(String file) throws IOException {
        save(new File(file));
    }

    public abstract String saveToString();

    public void load(File file) throws IOException, InvalidConfigurationException {
        // A missing file throws NoSuchFileException here, where Bukkit's load(File) throws
        // FileNotFoundException.
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        for (int read; (read = reader.read(buffer)) > 0; ) {
            builder.append(buffer, 0, read);
        }
        reader.close();
        loadFromString(builder.toString());
    }

    public void load(String file) throws IOException, InvalidConfigurationException {
        load(new File(file));
    }

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
