/*
 * Turns a MIDI file into a NoteTrack. Events from all of its tracks are merged and sorted by tick,
 * and each tick is converted to milliseconds using the tempo in force. Each sounding note-on
 * becomes a TrackEntry whose sound comes from MapFileParser: the drum map on channel 9, or
 * otherwise the instrument map for the channel's last program. Program and volume are kept per
 * channel while the events are walked in time order, and the maps are read as each note is built.
 */
package net.drasavel.bukkit.service.utils.midiplayer.midiparser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import net.drasavel.bukkit.service.utils.midiplayer.instruments.MapFileParser;

/**
 * Reads a .mid file into one track of notes, with the instruments of the loaded maps.
 */
public class MidiParser {

    private static final Logger log = Logger.getLogger(MidiParser.class.getName());

    /**
     * Zero-based, so this is General MIDI channel 10, the percussion channel, where the key picks
     * a drum sound rather than a pitch.
     */
    private static final int DRUM_CHANNEL = 9;
    /**
     * Meta event type of Set Tempo, whose three data bytes are big-endian microseconds per quarter
     * note.
     */
    private static final int TEMPO = 0x51;
    /**
     * Controller number of Channel Volume; its value of 0..127 scales later notes on that channel.
     */
    private static final int VOLUME = 7;

    /**
     * Null when the file can't be read as MIDI.
     */
    public static NoteTrack loadFile(File file) {
        Sequence sequence;
        try {
            sequence = MidiSystem.getSequence(file);
        } catch (InvalidMidiDataException | IOException e) {
            log.severe("Ошибка чтения миди файла " + file.getName() + ": " + e.getMessage());
            return null;
        }
        List<MidiEvent> events = new ArrayList<>();
        for (Track track : sequence.getTracks()) {
            for (int i = 0; i < track.size(); i++) {
                events.add(track.get(i));
            }
        }
        // List.sort is stable, so events that share a tick keep their track order and enter the
        // set in that order.
        events.sort(Comparator.comparingLong(MidiEvent::getTick));

        // 0 for PPQ timing; for SMPTE timing it is frames per second (24, 25, 29.97 or 30), and
        // the resolution is then ticks per frame.
        float division = sequence.getDivisionType();
        int resolution = sequence.getResolution();
        int[] programs = new int[16];
        float[] volumes = new float[16];
        Arrays.fill(volumes, 1.0F);
        long tempo = 500000; // microseconds a quarter note, until a tempo event says otherwise
        long lastTick = 0;
        double micros = 0;
        // Keeps insertion order, which is time order; an entry equal to one already added is not
        // added a second time.
        Set<TrackEntry> notes = new LinkedHashSet<>();
        for (MidiEvent event : events) {
            long tick = event.getTick();
            if (division == Sequence.PPQ) {
                // Time grows by the ticks since the last event at the tempo in force between them:
                // at resolution 480 and tempo 500000, 960 ticks add 1,000,000 µs. Summing step by
                // step keeps earlier tempos in the total.
                micros += (tick - lastTick) * (double) tempo / resolution;
            } else {
                // SMPTE time does not depend on tempo events: at 25 frames per second and 40 ticks
                // per frame, tick 1000 is 1,000,000 µs.
                micros = tick * 1000000.0D / (division * resolution);
            }
            lastTick = tick;
            if (event.getMessage() instanceof MetaMessage) {
                MetaMessage meta = (MetaMessage) event.getMessage();
                byte[] data = meta.getData();
                if (meta.getType() == TEMPO && data.length == 3) {
                    // Masking each byte with 0xFF keeps Java's signed bytes from making the value
                    // negative.
                    tempo = ((data[0] & 0xFF) << 16) | ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
                }
            } else if (event.getMessage() instanceof ShortMessage) {
                ShortMessage message = (ShortMessage) event.getMessage();
                int channel = message.getChannel();
                switch (message.getCommand()) {
                    case ShortMessage.PROGRAM_CHANGE:
                        programs[channel] = message.getData1();
                        break;
                    case ShortMessage.CONTROL_CHANGE:
                        if (message.getData1() == VOLUME) {
                            // A value of 127 gives full volume and 64 gives about half.
                            volumes[channel] = message.getData2() / 127.0F;
                        }
                        break;
                    case ShortMessage.NOTE_ON:
                        if (message.getData2() == 0) break; // a note on with velocity 0 ends a note
                        // Rounded to whole milliseconds, so 1,000,400 µs becomes 1000 ms.
                        long millis = Math.round(micros / 1000.0D);
                        int key = message.getData1();
                        // Velocity 100 under the default channel volume of 1 gives 100/127, about
                        // 0.79.
                        float volume = message.getData2() / 127.0F * volumes[channel];
                        TrackEntry entry = channel == DRUM_CHANNEL
                                ? new TrackEntry(millis, MapFileParser.getDrum(key), volume)
                                : new TrackEntry(millis, MapFileParser.getInstrument(programs[channel]), key / 12, key % 12, volume);
                        // Entries whose note has no sound name are left out of the track.
                        if (entry.getNote().getInstrument() != null) {
                            notes.add(entry);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return new NoteTrack(notes.toArray(new TrackEntry[0]));
    }
}
