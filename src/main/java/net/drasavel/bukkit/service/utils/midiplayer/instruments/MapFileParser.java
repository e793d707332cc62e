package net.drasavel.bukkit.service.utils.midiplayer.instruments;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
        if (!file.isFile()) return false;
        Map<Integer, Instrument> map = new HashMap<>();
        try {
            for (String[] line : read(file)) {
                InstrumentEntry entry = new InstrumentEntry(line[3], line.length > 4 ? Float.parseFloat(line[4]) : 1.0F);
                map.computeIfAbsent(Integer.parseInt(line[0]), program -> new Instrument())
                        .addEntry(Integer.parseInt(line[1]), Integer.parseInt(line[2]), entry);
            }
        } catch (IOException | RuntimeException e) {
            log.severe("Ошибка чтения карты звуков " + file.getName() + ": " + e);
            return false;
        }
        instruments = map;
        return true;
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
        if (!file.isFile()) return false;
        Map<Integer, InstrumentEntry> map = new HashMap<>();
        try {
            for (String[] line : read(file)) {
                map.put(Integer.parseInt(line[0]), new InstrumentEntry(line[1], line.length > 2 ? Float.parseFloat(line[2]) : 1.0F));
            }
        } catch (IOException | RuntimeException e) {
            log.severe("Ошибка чтения карты басов " + file.getName() + ": " + e);
            return false;
        }
        drums = map;
        return true;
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

    private static List<String[]> read(File file) throws IOException {
        List<String[]> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.replaceFirst("#.*", "").trim();
            if (!line.isEmpty()) {
                lines.add(line.split("\\s+"));
            }
        }
        return lines;
    }
}
