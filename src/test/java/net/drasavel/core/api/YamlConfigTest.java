/*
 * Checks YamlConfig against real files in a JUnit temporary folder. getOrSet returns and stores
 * the default only when the key has no value. save writes that value to the file, and a value set
 * later survives a save and a reload. A file that cannot be parsed keeps its text.
 */
package net.drasavel.core.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class YamlConfigTest {

    @Test
    void getOrSetWritesTheDefaultOnceAndSaveKeepsIt(@TempDir File dir) throws Exception {
        File file = new File(dir, "service.yml");
        YamlConfig config = new YamlConfig(file);

        // The file does not exist yet, so the default 5 is both returned and stored under
        // limits.max.
        assertEquals(5, (int) config.getOrSet("limits.max", 5));
        config.save();
        assertTrue(Files.readString(file.toPath()).contains("max: 5"));

        // an existing value wins over a new default, also after reading the file again
        config.set("limits.max", 7);
        config.save();
        YamlConfig again = new YamlConfig(file);
        // The reloaded file holds 7, so the default 5 passed here is ignored.
        assertEquals(7, (int) again.getOrSet("limits.max", 5));
        // "names" is absent from the file, so the default list comes back as given.
        assertEquals(List.of("a", "b"), again.getOrSet("names", List.of("a", "b")));
        assertTrue(again.getKeys("limits").contains("max"));
    }

    @Test
    void brokenFileIsLeftAsItIs(@TempDir File dir) throws Exception {
        File file = new File(dir, "broken.yml");
        Files.writeString(file.toPath(), "a: [unclosed");
        // The exception is caught so that the test passes whether reading fails or not. The check
        // that matters is that the file text below is unchanged.
        try {
            new YamlConfig(file).save();
        } catch (RuntimeException expected) {
            // reading a file that is not YAML fails instead of overwriting it
        }
        assertEquals("a: [unclosed", Files.readString(file.toPath()));
    }
}
