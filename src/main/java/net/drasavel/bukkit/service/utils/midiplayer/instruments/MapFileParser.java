package net.drasavel.bukkit.service.utils.midiplayer.instruments;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.logging.Logger;

/**
 * Loads the instrument map (the `map` file) and the drum map (the `drm` file), or their defaults.
 * Lines of the instrument map: `program fromOctave toOctave sound [volumeScale]`; lines of the
 * drum map: `key sound [volumeScale]`; `#` starts a comment.
 */
public class MapFileParser {

    private static final Logger log = Logger.getLogger(MapFileParser.class.getName());

    /** The note-block sound of each group of eight General MIDI programs. */
    private static final String[] FAMILY_SOUNDS = {"harp", "bell", "flute", "guitar", "bass", "harp", "harp",
            "flute", "flute", "flute", "harp", "harp", "chime", "guitar", "xylophone", "hat"};

    private static Map<Integer, Instrument> instruments = new HashMap<>();
    private static Map<Integer, InstrumentEntry> drums = new HashMap<>();

    public static Instrument getInstrument(int program) {
        return instruments.get(program);
    }

    public static InstrumentEntry getDrum(int key) {
        return drums.get(key);
    }

    public static boolean loadMap(File file) {
        Map<Integer, Instrument> map = read(file, "звуков", (parsed, line) -> parsed
                .computeIfAbsent(Integer.parseInt(line[0]), program -> new Instrument())
                .addEntry(Integer.parseInt(line[1]), Integer.parseInt(line[2]), entry(line, 3)));
        if (map != null) instruments = map;
        return map != null;
    }

    /**
     * Every program plays its family's note-block sound from octave 4 up and the bass below.
     */
    public static boolean loadDefaultMap() {
        Map<Integer, Instrument> map = new HashMap<>();
        for (int program = 0; program < 128; program++) {
            Instrument instrument = new Instrument();
            instrument.addEntry(0, 3, new InstrumentEntry("block.note_block.bass", 1.0F));
            instrument.addEntry(4, 10, new InstrumentEntry("block.note_block." + FAMILY_SOUNDS[program / 8], 1.0F));
            map.put(program, instrument);
        }
        instruments = map;
        return true;
    }

    public static boolean loadDrumMap(File file) {
        Map<Integer, InstrumentEntry> map = read(file, "басов", (parsed, line) -> parsed.put(Integer.parseInt(line[0]), entry(line, 1)));
        if (map != null) drums = map;
        return map != null;
    }

    /**
     * Bass drums below key 37, snares up to 41 (General MIDI), hats above.
     */
    public static boolean loadDefaultDrumMap() {
        Map<Integer, InstrumentEntry> map = new HashMap<>();
        for (int key = 0; key < 128; key++) {
            String sound = key < 37 ? "basedrum" : key <= 41 ? "snare" : "hat";
            map.put(key, new InstrumentEntry("block.note_block." + sound, 1.0F));
        }
        drums = map;
        return true;
    }

    /** The sound at the index of the line, with the volume scale after it (1 where none is given). */
    private static InstrumentEntry entry(String[] line, int index) {
        return new InstrumentEntry(line[index], line.length > index + 1 ? Float.parseFloat(line[index + 1]) : 1.0F);
    }

    /**
     * The map the file's lines are put in, or null where the file is missing or a line is wrong (logged).
     */
    private static <T> Map<Integer, T> read(File file, String name, BiConsumer<Map<Integer, T>, String[]> put) {
        if (!file.isFile()) return null;
        Map<Integer, T> map = new HashMap<>();
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                line = line.replaceFirst("#.*", "").trim();
                if (!line.isEmpty()) {
                    put.accept(map, line.split("\\s+"));
                }
            }
        } catch (IOException | RuntimeException e) {
            log.severe("Ошибка чтения карты " + name + " " + file.getName() + ": " + e);
            return null;
        }
        return map;
    }
}
