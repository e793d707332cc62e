package net.drasavel.bukkit.service.utils.nbsplayer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A song read from a Note Block Studio (.nbs) file, classic or versioned format: its speed, its
 * length in ticks and the notes of each tick.
 */
public class Song {

    private final Map<Integer, List<Note>> ticks = new HashMap<>();
    private final float speed;
    private final int length;

    public Song(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file.toPath())))) {
            int length = readShort(in);
            int version = 0;
            if (length == 0) {
                version = in.readUnsignedByte();
                in.readUnsignedByte(); // vanilla instrument count
                if (version >= 3) {
                    length = readShort(in);
                }
            }
            int layerCount = readShort(in);
            for (int i = 0; i < 4; i++) {
                readString(in); // name, author, original author, description
            }
            speed = readShort(in) / 100.0F;
            in.skipNBytes(3 + 5 * 4); // auto-save, its duration, time signature, five statistics
            readString(in); // imported file name
            if (version >= 4) {
                in.skipNBytes(1 + 1 + 2); // loop, loop count, loop start
            }

            List<Note> notes = new ArrayList<>();
            int tick = -1;
            for (int jump = readShort(in); jump != 0; jump = readShort(in)) {
                tick += jump;
                int layer = -1;
                for (int layerJump = readShort(in); layerJump != 0; layerJump = readShort(in)) {
                    layer += layerJump;
                    Note note = new Note(tick, layer, in.readByte(), in.readUnsignedByte());
                    if (version >= 4) {
                        note.velocity = in.readUnsignedByte();
                        in.readUnsignedByte(); // panning
                        note.pitch = (short) readShort(in);
                    }
                    notes.add(note);
                }
            }
            this.length = Math.max(length, tick);

            int[] volumes = new int[layerCount];
            Arrays.fill(volumes, 100);
            try {
                for (int i = 0; i < layerCount; i++) {
                    readString(in);
                    if (version >= 4) in.readUnsignedByte(); // locked
                    volumes[i] = in.readUnsignedByte();
                    if (version >= 2) in.readUnsignedByte(); // stereo
                }
            } catch (EOFException e) {
                // older files may end after the notes; their layers keep full volume
            }
            for (Note note : notes) {
                int layerVolume = note.layer < layerCount ? volumes[note.layer] : 100;
                note.volume = layerVolume * note.velocity / 10000.0F;
                ticks.computeIfAbsent(note.tick, t -> new ArrayList<>()).add(note);
            }
        }
    }

    /** Ticks a second. */
    public float getSpeed() {
        return speed;
    }

    /** The last tick. */
    public int getLength() {
        return length;
    }

    public List<Note> getNotes(int tick) {
        return ticks.getOrDefault(tick, Collections.emptyList());
    }

    private static int readShort(InputStream in) throws IOException {
        int low = in.read();
        int high = in.read();
        if ((low | high) < 0) throw new EOFException();
        return (high << 8) | low;
    }

    private static String readString(DataInputStream in) throws IOException {
        int length = Integer.reverseBytes(in.readInt());
        return new String(in.readNBytes(length), StandardCharsets.UTF_8);
    }

    /**
     * One note block: the instrument, the key (33..57 are the note block's two octaves, 45 its own
     * pitch), the volume 0..1 from layer and velocity, and a fine pitch in cents.
     */
    public static class Note {
        private final int tick;
        private final int layer;
        private final byte instrument;
        private final int key;
        private int velocity = 100;
        private short pitch;
        private float volume;

        Note(int tick, int layer, byte instrument, int key) {
            this.tick = tick;
            this.layer = layer;
            this.instrument = instrument;
            this.key = key;
        }

        public byte getInstrument() {
            return instrument;
        }

        public float getVolume() {
            return volume;
        }

        public float getPitch() {
            return (float) Math.pow(2.0D, (key - 45 + pitch / 100.0D) / 12.0D);
        }
    }
}
