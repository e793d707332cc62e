/*
 * Tests the music players, placed effects, click events, nests and the New Year gift chest through
 * the test host's text commands and captured output. The midi and nbs helpers write song files
 * byte by byte, and writeStartFiles also writes the gift config. prize stores a content entry
 * whose console command names the player it rewards, so a line such as prize-SeaRobber in the
 * output shows who was paid. clickEvent and the nest test switch their service on by editing the
 * config, saving it and reloading the service, and each such test switches it off again in a
 * finally block so later tests start with it disabled. Timing checks use Host.mark and Host.since,
 * so only output printed after a point is counted.
 */
package net.drasavel.bukkit;

import static net.drasavel.bukkit.Host.call;
import static net.drasavel.bukkit.Host.onMain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.events.clickevent.ClickEventService;
import net.drasavel.bukkit.service.events.nests.NestsService;
import net.drasavel.bukkit.service.events.nests.nests.Nest;
import net.drasavel.bukkit.service.events.newyear.newyeargift.NewYearGiftService;
import net.drasavel.bukkit.service.utils.midiplayer.instruments.MapFileParser;
import net.drasavel.bukkit.service.utils.midiplayer.midiparser.MidiParser;
import net.drasavel.bukkit.service.utils.midiplayer.midiparser.NoteEntry;
import net.drasavel.bukkit.service.utils.midiplayer.midiparser.TrackEntry;
import net.drasavel.bukkit.service.utils.nbsplayer.Song;
import net.drasavel.bukkit.service.utils.playeffect.PlayEffectService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityCombustEvent;
import org.junit.jupiter.api.Test;

/**
 * Seasonal events and music: the MIDI and NBS players, placed effects, click events, nests and the
 * New Year gift. The tests make their own .mid and .nbs files.
 */
class SeasonalEventsTest {

    /**
     * Stored under prize-head-data, once as it is and once with an x in front.
     */
    private static final String HEAD = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNGM2NTcwZjEyNDI5OTJmNmViYTIzZWU1ODI1OThjMzllM2U3NDUzODMyNzNkZWVmOGIzOTc3NTgzZmUzY2Y1In19fQ";

    /**
     * The songs the services load at the start, and the New Year gift switched on; run by Host.start.
     */
    static void writeStartFiles() {
        // eight quarter notes, half a second apart
        midi(new File("plugins/Libs/midi-tracks/sea.mid"), 500000, 0, 60, 62, 64, 65, 67, 69, 71, 72);
        // Each of these songs is a single note, key 67, at the same tempo.
        for (String name : List.of("onQuestComplete", "new-year", "halloween-nest", "winter-bears")) {
            midi(new File("plugins/Libs/midi-tracks/" + name + ".mid"), 500000, 0, 67);
        }
        // sea.nbs is version 5, tempo 1000 (ten ticks a second), layer volume 50, with notes at
        // ticks 0, 4 and 40.
        nbs(new File("plugins/Libs/nbs-tracks/sea.nbs"), 5, 1000, 50, new int[][]{{0, 0, 45}, {4, 1, 57}, {40, 5, 33}});
        // fix.nbs holds one note on instrument 4 at full layer volume.
        nbs(new File("plugins/Libs/nbs-tracks/fix.nbs"), 5, 1000, 100, new int[][]{{0, 4, 45}});
        // Appended after reports, goodman and player, this makes the keys reports-net, goodman-net
        // and player-net, each holding a nested commands list with one command, such as
        // service-libs reload moder-{player}.
        String commands = "-net:\n  drasavel:\n    auction:\n      commands:\n      - service-libs reload ";
        Host.write("plugins/Libs/ny-gift.yml", "enabled: true\nchest-location: world;9100.0;65.0;9103.0;0.0;0.0\n"
                + "reports-nicks:\n- SeaModer\ngoodman-nicks:\n- SeaGood\n"
                + "reports" + commands + "moder-{player}\ngoodman" + commands + "good-{player}\nplayer" + commands + "player-{player}\n");
    }

    /**
     * A one-track MIDI file at 96 ticks a quarter: a tempo, then the keys one quarter apart on the
     * channel.
     */
    private static void midi(File file, int tempo, int channel, int... keys) {
        try {
            // At 96 ticks a quarter, i * 96 puts the notes a quarter apart, and adding 48 ends
            // each one after an eighth.
            Sequence sequence = new Sequence(Sequence.PPQ, 96);
            Track track = sequence.createTrack();
            // Meta type 0x51 is the tempo in microseconds per quarter, as three big-endian bytes;
            // 500000 is written as 0x07 0xA1 0x20, half a second a quarter.
            track.add(new MidiEvent(new MetaMessage(0x51, new byte[]{(byte) (tempo >> 16), (byte) (tempo >> 8), (byte) tempo}, 3), 0));
            for (int i = 0; i < keys.length; i++) {
                track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, channel, keys[i], 100), i * 96L));
                track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, channel, keys[i], 0), i * 96L + 48));
            }
            file.getParentFile().mkdirs();
            // Type 0 is the single-track MIDI file format.
            MidiSystem.write(sequence, 0, file);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An .nbs file of the given version (0 is the classic format) on one layer; notes are {tick,
     * instrument, key}.
     */
    private static void nbs(File file, int version, int tempo, int layerVolume, int[][] notes) {
        // Little-endian byte order throughout; 1024 bytes is enough for the few notes the tests
        // write.
        ByteBuffer out = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        // The song length is taken from the last note's tick, so the notes must be given in tick
        // order.
        int length = notes[notes.length - 1][0];
        if (version > 0) {
            // Newer versions begin with a zero short where the classic format has the length, then
            // the version, an instrument count of 16, and then the length.
            out.putShort((short) 0).put((byte) version).put((byte) 16).putShort((short) length);
        } else {
            out.putShort((short) length);
        }
        // One layer.
        out.putShort((short) 1);
        // Four header strings, all set to Sea.
        for (int i = 0; i < 4; i++) string(out, "Sea");
        // After the tempo come three one-byte and five four-byte header fields, all left at zero.
        out.putShort((short) tempo).put(new byte[3 + 5 * 4]);
        string(out, "");
        // Version 4 and above have four more header bytes, left at zero.
        if (version >= 4) out.put(new byte[4]);
        // Tick jumps are relative and start from -1, so sea.nbs's ticks 0, 4 and 40 are written as
        // jumps 1, 4 and 36.
        int tick = -1;
        for (int[] note : notes) {
            // Each note is a tick jump, a layer jump of 1 onto the only layer, then the instrument
            // and the key.
            out.putShort((short) (note[0] - tick)).putShort((short) 1).put((byte) note[1]).put((byte) note[2]);
            // Version 4 and above add velocity 100, panning 100 and a zero pitch per note.
            if (version >= 4) out.put((byte) 100).put((byte) 100).putShort((short) 0);
            // A zero layer jump closes the notes of this tick.
            out.putShort((short) 0);
            tick = note[0];
        }
        // A zero tick jump ends the note section.
        out.putShort((short) 0);
        string(out, "layer");
        if (version >= 4) out.put((byte) 0);
        // The layer section is the name, a lock byte in version 4 and above, the volume, and a
        // stereo byte of 100 in version 2 and above.
        out.put((byte) layerVolume);
        if (version >= 2) out.put((byte) 100);
        // The last zero byte is the count of custom instruments.
        out.put((byte) 0);
        try {
            file.getParentFile().mkdirs();
            // Only the bytes actually written are saved, not the whole 1024-byte buffer.
            Files.write(file.toPath(), Arrays.copyOf(out.array(), out.position()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void string(ByteBuffer out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // A string is a four-byte length in the buffer's little-endian order, followed by its
        // UTF-8 bytes.
        out.putInt(bytes.length).put(bytes);
    }

    private static long count(List<String> lines, String text) {
        return lines.stream().filter(line -> line.contains(text)).count();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt while waiting fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }

    // Music
    // =========================================================================

    @Test
    void midiPlayerPlaysATrackToTheSenderAndStopEndsIt() {
        Host.join("SeaMidi", "drasavel.libs.command.midiplayer");
        List<String> output = Host.expect("SeaMidi /midiplayer play sea.mid", "[SeaMidi sound] block.note_block.harp");
        // The start message key is checked exactly as it is spelled.
        assertTrue(Host.printed(output, "nbplayer.star_sount"), String.join("\n", output));
        assertTrue(Host.printed(Host.run("SeaMidi /midiplayer stop"), "[SeaMidi] Stopped!"));
        int from = Host.mark();
        // sea.mid plays a note every half second, so 1.2 seconds would catch any note still played
        // after the stop.
        sleep(1200);
        assertEquals(0, count(Host.since(from), "[SeaMidi sound]"), "no note after the stop");

        assertTrue(Host.printed(Host.run("SeaMidi /midiplayer play nope.mid"), "неверное_значение"));
        // With the track already stopped, a second stop must not report Stopped!.
        assertFalse(Host.printed(Host.run("SeaMidi /midiplayer stop"), "Stopped!"), "nothing left to stop");
    }

    @Test
    void midiFilesFollowTheirTempoDrumChannelAndTheInstrumentMap() throws Exception {
        Host.start(); // the music service loads the default maps
        File file = Files.createTempFile("sea", ".mid").toFile();
        Sequence sequence = new Sequence(Sequence.PPQ, 96);
        Track track = sequence.createTrack();
        // Program 32 falls in the bass range, which the default map plays as the bass sound.
        track.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, 32, 0), 0)); // a bass
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 36, 127), 0));
        // 0x0F4240 is 1000000 microseconds, one second a quarter, starting at tick 96.
        track.add(new MidiEvent(new MetaMessage(0x51, new byte[]{0x0F, 0x42, 0x40}, 3), 96)); // a second a quarter
        // Channel 9 is the MIDI drum channel, where key 38 is mapped to the snare.
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 9, 38, 127), 192));
        // A NOTE_ON with velocity 0 counts as a note off, so it adds no note; that leaves two
        // notes.
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 40, 0), 192)); // a note off
        MidiSystem.write(sequence, 0, file);

        TrackEntry[] notes = MidiParser.loadFile(file).getNotes();
        assertEquals(2, notes.length);
        assertEquals(0, notes[0].getMilis());
        assertEquals("block.note_block.bass", notes[0].getNote().getInstrument());
        // Ticks 0 to 96 take 500 ms at the MIDI default tempo of 500000, and ticks 96 to 192 take
        // 1000 ms at the new tempo, 1500 ms in all.
        assertEquals(1500, notes[1].getMilis(), "half a second, then a second at the new tempo");
        assertEquals("block.note_block.snare", notes[1].getNote().getInstrument());

        File map = Files.createTempFile("sea", ".map").toFile();
        // Each map line is program, first and last octave, sound and volume; here program 32 in
        // octaves 2 to 3 plays custom.low at 0.5.
        Files.writeString(map.toPath(), "# program from to sound volume\n32 2 3 custom.low 0.5\n");
        try {
            assertTrue(MapFileParser.loadMap(map));
            NoteEntry note = MidiParser.loadFile(file).getNotes()[0].getNote();
            assertEquals("custom.low", note.getInstrument());
            assertEquals(1.0F, note.getFrequency(), 0.001F, "key 36 is octave 3, the second of its range");
            assertEquals(1.5F, note.getVolume(), 0.001F);
            // A non-numeric octave makes loadMap return false.
            Files.writeString(map.toPath(), "32 two 3 custom.low\n");
            assertFalse(MapFileParser.loadMap(map), "a broken map is refused");
            assertFalse(MapFileParser.loadMap(new File("missing.map")));
        } finally {
            // The default map is restored, because the loaded map is kept for every later MIDI
            // file.
            MapFileParser.loadDefaultMap();
        }
        Files.writeString(file.toPath(), "not midi");
        assertNull(MidiParser.loadFile(file));
    }

    @Test
    void nbsPlayerPlaysASongAndStopEndsIt() {
        Host.join("SeaNbs", "drasavel.libs.command.nbsplayer");
        // Both notes have volume 0.5 from layer volume 50; key 57 is twelve keys above key 45, so
        // its pitch is 2.0 against 1.0.
        List<String> output = Host.expect("SeaNbs /nbsplayer play sea.nbs", "[SeaNbs sound] BLOCK_NOTE_BLOCK_BASS 0.5 2.0");
        assertTrue(Host.printed(output, "[SeaNbs sound] BLOCK_NOTE_BLOCK_HARP 0.5 1.0"), String.join("\n", output));
        assertTrue(Host.printed(Host.run("SeaNbs /nbsplayer stop"), "[SeaNbs] Stopped!"));
        int from = Host.mark();
        // At ten ticks a second the guitar note at tick 40 is four seconds in, and after the stop
        // it must not be heard.
        sleep(3000);
        assertFalse(Host.printed(Host.since(from), "[SeaNbs sound] BLOCK_NOTE_BLOCK_GUITAR"), "the last note never plays");

        assertTrue(Host.printed(Host.run("SeaNbs /nbsplayer play nope.nbs"), "неверное_значение"));
    }

    @Test
    void fixShowsItsTitlePlaysTheWitherThenFixNbs() {
        Host.join("SeaFix");
        // fix.nbs's only note is instrument 4 at layer volume 100, heard at volume 1.0 and pitch
        // 1.0.
        List<String> output = Host.expect("SeaFix /fix", "[SeaFix sound] BLOCK_NOTE_BLOCK_HAT 1.0 1.0");
        assertTrue(Host.printed(output, "[SeaFix title] §cMessage 'command_title.fix' not found"), String.join("\n", output));
        assertTrue(Host.printed(output, "[SeaFix sound] ENTITY_WITHER_SPAWN 0.5 2.0"));
    }

    @Test
    void classicAndTruncatedNbsFilesKeepTheirNotesSpeedAndVolumes() throws Exception {
        File file = Files.createTempFile("sea", ".nbs").toFile();
        // Tempo 500 in the classic format gives five ticks a second; the notes fall at ticks 2 and
        // 7.
        nbs(file, 0, 500, 50, new int[][]{{2, 3, 57}, {7, 9, 45}});
        Song song = new Song(file);
        assertEquals(5.0F, song.getSpeed());
        assertEquals(7, song.getLength());
        // A tick without notes gives an empty list, not null.
        assertTrue(song.getNotes(0).isEmpty());
        Song.Note note = song.getNotes(2).get(0);
        assertEquals(3, note.getInstrument());
        assertEquals(2.0F, note.getPitch(), 0.001F);
        assertEquals(0.5F, note.getVolume(), 0.001F, "layer volume 50, velocity 100 in the classic format");

        byte[] bytes = Files.readAllBytes(file.toPath());
        // The classic layer section is the string layer (four length bytes plus five), one volume
        // byte and the final zero byte: 11 bytes.
        Files.write(file.toPath(), Arrays.copyOf(bytes, bytes.length - 11)); // without the layers
        // Without a layer section the note's volume falls back to 1.0.
        assertEquals(1.0F, new Song(file).getNotes(7).get(0).getVolume(), 0.001F);
    }

    // Placed effects
    // =========================================================================

    @Test
    void placedEffectsPlayAtTheirPlaceEveryDelayUntilDisabled() {
        Host.join("SeaFx", "drasavel.libs.command.playeffect");
        Host.run("move SeaFx 0.5 64 0.5");
        // Removes an effect that an earlier run may have left, so create must succeed.
        Host.run("SeaFx /playeffect remove seafx");
        assertTrue(Host.printed(Host.run("SeaFx /playeffect create seafx smoke"), "эффект_создан"));
        assertTrue(Host.printed(Host.run("SeaFx /playeffect create seafx smoke"), "имя_занято"));
        assertTrue(Host.printed(Host.run("SeaFx /playeffect create other bogus"), "неверное_значение"));
        assertTrue(Host.printed(Host.run("SeaFx /playeffect settype seafx bogus"), "неверное_значение"));
        assertTrue(Host.printed(Host.run("SeaFx /playeffect settype seafx MOBSPAWNER_FLAMES 2"), "эффект_изменен"));
        // A delay of 0 is rejected as out of range.
        assertTrue(Host.printed(Host.run("SeaFx /playeffect setdelay seafx 0"), "вне_диапазона"));
        Host.run("SeaFx /playeffect setdelay seafx 4");
        assertTrue(Host.printed(Host.run("SeaFx /playeffect list"), "- seafx"));
        assertEquals("MOBSPAWNER_FLAMES", Host.bean(PlayEffectService.class).getConfig().getString("effects.seafx.type"));

        Host.run("SeaFx /playeffect enable");
        // The first 21 ticks let the effect start before the counted window.
        Host.run("tick 21");
        int from = Host.mark();
        Host.run("tick 20");
        long played = count(Host.since(from), "[SeaFx effect] MOBSPAWNER_FLAMES 2 at 0.5 64.0 0.5");
        // With delay 4 the window of 20 ticks holds about four plays; accepting 3 to 5 allows for
        // where in the cycle counting starts.
        assertTrue(played >= 3 && played <= 5, "every fifth tick: " + played);
        Host.run("SeaFx /playeffect disable");
        from = Host.mark();
        Host.run("tick 10");
        assertEquals(0, count(Host.since(from), "[SeaFx effect]"));
        assertTrue(Host.printed(Host.run("SeaFx /playeffect remove seafx"), "эффект_удален"));
        // The removed effect can no longer be teleported to.
        assertTrue(Host.printed(Host.run("SeaFx /playeffect tp seafx"), "неверное_значение"));
    }

    // Click events, nests and the New Year gift
    // =========================================================================

    /**
     * The reward of the pools: a console command that names its player in its answer.
     */
    private static void prize() {
        Host.start();
        SQL.getJooq().execute("INSERT IGNORE INTO `content_commands`(`key`, `name_key`, `commands`) VALUES (?,?,?)",
                "seaprize", "seaprize.name", "service-libs reload prize-{player}");
        // The content service is reloaded so the seaprize entry can be found when a pool pays it.
        Host.run("service-libs reload defaultContentService");
    }

    /**
     * Switches the click event of the type on (or off with null) as an operator would: config, then
     * reload.
     */
    private static void clickEvent(String type) {
        var config = ClickEventService.getInstance().getConfig();
        config.set("enabled", type != null);
        if (type != null) {
            config.set("event-type", type);
            // Both pools pay the same seaprize entry, so either reward shows up as a prize line
            // naming the player.
            config.set(type + ".pool-content", List.of("seaprize:1"));
            config.set(type + ".pool-for-helpers", List.of("seaprize:1"));
            config.set(type + ".prize-head-data", List.of(HEAD, "x" + HEAD));
        }
        config.save();
        Host.run("service-libs reload clickEventService");
    }

    @Test
    void halloweenRobberiesPayFromThePoolOnceAndTheSkyStaysDark() {
        prize();
        int victimId = Host.playerId("SeaVictim");
        // Earlier results are deleted so the single quit below writes the row with count 1.
        SQL.getJooq().execute("DELETE FROM `clickevent` WHERE `player_id`=?", Host.playerId("SeaRobber"));
        try {
            clickEvent("halloween");
            // The * argument gives the robber every permission.
            Session robber = Host.join("SeaRobber", "*");
            Host.join("SeaVictim");
            assertEquals(7, Host.slotOf("SeaRobber", "main_item_halloween"), "the event item comes with the join");
            assertFalse(Host.printed(Host.run("use SeaRobber SeaVictim"), "вас_ограбили"), "only players in a mask rob");

            Host.expect("SeaRobber /event", "[SeaRobber menu] §cMessage 'гуи_меню_clickevent'");
            // Clicking the head item in the event menu puts on the mask, which the helmet check
            // below confirms.
            Host.expect("click SeaRobber " + Host.slotOf("SeaRobber", "clickevent_голова"), "[SeaRobber sound] ENTITY_EXPERIENCE_ORB_PICKUP");
            // the book of the first mask closes the menu a tick later, before /event opens it again
            Host.await(() -> Host.packets(robber.getPlayer()).stream().anyMatch(packet -> packet instanceof net.minecraft.server.v1_16_R1.PacketPlayOutOpenBook));
            assertNotNull(robber.getPlayer().getInventory().getHelmet());
            // Robbing pays from the pool: the console command names the robber, and the robber is
            // told the prize's name key.
            List<String> output = Host.expect("use SeaRobber SeaVictim", "[SeaVictim] §cMessage 'вас_ограбили' not found");
            assertTrue(Host.printed(output, "сервисы с 'prize-SeaRobber'"), String.join("\n", output));
            assertTrue(Host.printed(output, "[SeaRobber] §cMessage 'seaprize.name' not found"));
            // Robbing the same victim again is refused and pays nothing.
            output = Host.run("use SeaRobber SeaVictim");
            assertTrue(Host.printed(output, "игрок_уже_ограблен"));
            assertFalse(Host.printed(output, "prize-SeaRobber"));

            Host.expect("SeaRobber /event", "[SeaRobber menu]");
            // The leave button takes the mask off, and without it no robbery happens.
            Host.run("click SeaRobber " + Host.slotOf("SeaRobber", "clickevent.exit"));
            assertNull(robber.getPlayer().getInventory().getHelmet(), "the leave button takes the mask");
            assertFalse(Host.printed(Host.run("use SeaRobber SeaVictim"), "ограблен"));

            PacketContainer time = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.UPDATE_TIME);
            time.getLongs().write(1, 6000L);
            PacketContainer weather = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.GAME_STATE_CHANGE);
            weather.getGameStateIDs().write(0, 7); // the sky's fade value
            PacketContainer gameMode = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.GAME_STATE_CHANGE);
            gameMode.getGameStateIDs().write(0, 3);
            gameMode.getFloat().write(0, 1.0F);
            // The packets go out through ProtocolLibrary so the event's packet listeners rewrite
            // them; the same containers are read back afterwards.
            onMain(() -> {
                try {
                    ProtocolLibrary.getProtocolManager().sendServerPacket(robber.getPlayer(), time);
                    ProtocolLibrary.getProtocolManager().sendServerPacket(robber.getPlayer(), weather);
                    ProtocolLibrary.getProtocolManager().sendServerPacket(robber.getPlayer(), gameMode);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // The time written as 6000 comes back as 2149000, which modulo 24000 is 13000.
            assertEquals(2149000L, time.getLongs().read(1));
            // The fade value 7 is kept, but its float is rewritten to 3.0.
            assertEquals(3.0F, weather.getFloat().read(0));
            assertEquals(3, gameMode.getGameStateIDs().read(0), "other game state changes pass unchanged");
            assertEquals(1.0F, gameMode.getFloat().read(0));

            Host.run("move SeaRobber 3.5 64 3.5");
            assertTrue(Host.printed(Host.run("SeaRobber /click-event-top"), "локация_сохранена"));
            // The stored top location has a y 1.5 below the 64 the player stands at.
            assertEquals("world;3.5;62.5;3.5;0.0;0.0", ClickEventService.getInstance().getConfig().getString("halloween.location-top"));

            Host.run("quit SeaRobber");
            // The results are written after the quit: one row with count 1 whose steals hold the
            // victim's id.
            Host.await(() -> SQL.getJooq().fetchOne("SELECT `steals` FROM `clickevent` WHERE `player_id`=? AND `count`=1",
                    robber.getId()) != null);
            assertEquals(String.valueOf(victimId), SQL.getJooq().fetchOne("SELECT `steals` FROM `clickevent` WHERE `player_id`=?",
                    robber.getId()).get(0, String.class));
        } finally {
            // Switches the event off even after a failure, so later tests start without it.
            clickEvent(null);
        }
    }

    @Test
    void aReloadOfTheRunningClickEventHandlesEachClickOnce() {
        prize();
        SQL.getJooq().execute("DELETE FROM `clickevent` WHERE `player_id`=?", Host.playerId("SeaTwice"));
        try {
            clickEvent("halloween");
            // Switching on twice reloads the running event; the robbery must still be handled
            // once, with one message and no already-robbed refusal.
            clickEvent("halloween");
            Host.join("SeaTwice");
            Host.join("SeaTwiceVictim");
            Host.expect("SeaTwice /event", "[SeaTwice menu]");
            Host.expect("click SeaTwice " + Host.slotOf("SeaTwice", "clickevent_голова"), "[SeaTwice sound] ENTITY_EXPERIENCE_ORB_PICKUP");
            List<String> output = Host.expect("use SeaTwice SeaTwiceVictim", "[SeaTwiceVictim] §cMessage 'вас_ограбили' not found");
            assertEquals(1, count(output, "вас_ограбили"), String.join("\n", output));
            assertFalse(Host.printed(output, "игрок_уже_ограблен"), String.join("\n", output));
        } finally {
            clickEvent(null);
        }
    }

    @Test
    void aNewYearGiftToTheQuestTargetPaysBothAndPlaysTheirSong() {
        prize();
        // Earlier results are deleted so the single quit below writes the row with count 1.
        SQL.getJooq().execute("DELETE FROM `clickevent` WHERE `player_id`=?", Host.playerId("SeaSanta"));
        try {
            clickEvent("new-year");
            Host.join("SeaElf");
            Session santa = Host.join("SeaSanta");
            Host.expect("SeaSanta /event", "[SeaSanta menu]");
            Host.run("click SeaSanta " + Host.slotOf("SeaSanta", "clickevent_голова"));
            // the quest picked one of the online players; the gift is in the hand
            assertEquals(7, Host.slotOf("SeaSanta", "newyear_подарок"));
            assertEquals(7, santa.getPlayer().getInventory().getHeldItemSlot());
            String target = null;
            List<String> output = List.of();
            // Other tests may leave players online, so each one is tried until the gift is
            // accepted.
            for (Object player : Bukkit.getOnlinePlayers().toArray()) {
                String name = ((org.bukkit.entity.Player) player).getName();
                output = Host.run("use SeaSanta " + name);
                if (Host.printed(output, "подарили_подарок")) {
                    target = name;
                    break;
                }
            }
            assertNotNull(target, "one online player is the target");
            assertTrue(Host.printed(output, "сервисы с 'prize-SeaSanta'"), "the helper pool pays the giver");
            assertTrue(Host.printed(output, "сервисы с 'prize-" + target + "'"), "the event pool pays the target");
            String song = "[" + target + " sound] block.note_block.harp";
            // since(0) searches all output, because the song may start before the loop ends.
            Host.await(() -> Host.printed(Host.since(0), song));
            Host.run("quit SeaSanta");
            Host.await(() -> SQL.getJooq().fetchOne("SELECT 1 FROM `clickevent` WHERE `player_id`=? AND `count`=1", santa.getId()) != null);
        } finally {
            clickEvent(null);
        }
    }

    @Test
    void nestsSpawnLimitedMobsWithMusicAndAHitPaysInsteadOfHurting() throws Exception {
        prize();
        Host.join("SeaNest", "drasavel.spawnskyblock.command.events");
        NestsService service = NestsService.getInstance();
        service.getConfig().set("enabled", true);
        service.getConfig().set("nests.seanest.type", "halloween");
        service.getConfig().set("nests.seanest.location", "world;8.5;64.0;8.5;0.0;0.0");
        service.getConfig().set("nests.seanest.reward-contents", List.of("seaprize:1"));
        service.getConfig().save();
        Host.run("service-libs reload nestsService");
        try {
            // The nest is found by the key it was configured under.
            Nest nest = service.getNests().stream().filter(it -> it.getKey().equals("seanest")).findFirst().orElseThrow();
            int from = Host.mark();
            onMain(() -> {
                // Spawning twice checks that the nest keeps its limit, which the next assertion
                // puts at five.
                nest.spawnEntities();
                nest.spawnEntities();
            });
            List<Entity> mobs = nest.getSpawnLocation().getWorld().getEntities().stream()
                    .filter(entity -> entity.hasMetadata("nest-creature") && !entity.isDead()).toList();
            assertTrue(mobs.size() >= 1 && mobs.size() <= 5, "at most five: " + mobs.size());
            Host.await(() -> Host.printed(Host.since(from), "[SeaNest sound] block.note_block.harp"));

            // A burn event for eight seconds, fired through the host, must be cancelled by the
            // nest's listener.
            EntityCombustEvent burn = new EntityCombustEvent(mobs.get(0), 8);
            call(burn);
            assertTrue(burn.isCancelled(), "nest mobs never burn");
            List<String> output = Host.run("hit SeaNest " + mobs.get(0).getType().name());
            assertTrue(Host.printed(output, "сервисы с 'prize-SeaNest'"), String.join("\n", output));
            List<Entity> left = mobs.stream().filter(entity -> !entity.isDead()).toList();
            assertEquals(mobs.size() - 1, left.size(), "the hit mob leaves the nest");
            // The mobs that were not hit keep full health, so the hit pays out instead of hurting.
            assertTrue(left.stream().allMatch(entity -> ((LivingEntity) entity).getHealth() == ((LivingEntity) entity).getMaxHealth()));

            assertTrue(Host.printed(Host.run("SeaNest /nest create bogus"), "неверный_тип_гнезда"));
            // only the chunk at 0 0 is loaded, so the nest is made inside it
            Host.run("move SeaNest 8 64 8");
            assertTrue(Host.printed(Host.run("SeaNest /nest create winter"), "гнездо_создано"));
            // A created nest's config key is its index, the nest count minus one.
            String key = String.valueOf(service.getNests().size() - 1);
            assertEquals("winter", service.getConfig().getString("nests." + key + ".type"));
            // the created nest pays from the sample entries it saved, before any reload
            for (String sample : List.of("content_example1", "content_example2"))
                SQL.getJooq().execute("INSERT IGNORE INTO `content_commands`(`key`, `name_key`, `commands`) VALUES (?,?,?)",
                        sample, "seaprize.name", "service-libs reload prize-{player}");
            Host.run("service-libs reload defaultContentService");
            // The nest just created is the last one in the service's list.
            Nest created = service.getNests().get(service.getNests().size() - 1);
            onMain(created::spawnEntities);
            Entity winterMob = created.getSpawnLocation().getWorld().getEntities().stream()
                    .filter(entity -> entity.hasMetadata("nest-creature") && created.isEntityFromNest(entity)).findFirst().orElseThrow();
            output = Host.run("hit SeaNest " + winterMob.getType().name());
            assertTrue(Host.printed(output, "сервисы с 'prize-SeaNest'"), String.join("\n", output));
            assertTrue(Host.printed(Host.run("SeaNest /nest remove"), "гнездо_удалено"));
            // The config is read from disk again, so the check sees what remove saved.
            service.getConfig().reload();
            assertFalse(service.getConfig().getKeys("nests").contains(key), "the removal is saved");
        } finally {
            // Switching the service off and clearing every nest keeps later tests from spawning
            // mobs.
            service.getConfig().set("enabled", false);
            service.getConfig().set("nests", null);
            service.getConfig().save();
            Host.run("service-libs reload nestsService");
        }
    }

    @Test
    void theNewYearChestGivesEachGroupItsCommandsOnce() {
        Host.start();
        // The table name includes this server's name.
        String table = "`player_new_year_gifts_" + ServerUtils.CURRENT_SERVER_NAME + "`";
        // The moderator's earlier gift is deleted so the chest gives it again.
        SQL.getJooq().execute("DELETE FROM " + table + " WHERE `player_id`=?", Host.playerId("SeaModer"));
        Session moder = Host.join("SeaModer", "drasavel.libs.command.setnewyearchest");
        // The hologram text shows once the gift service has set up the chest.
        Host.await(() -> NewYearGiftService.getInstance().getHolo().getText().contains("новогодний_подарок"));
        // The move puts the player near the chest stored in ny-gift.yml.
        Host.run("move SeaModer 9100.5 64 9100.5");

        // Using the block opens the gift menu, where each group has its own item.
        Host.expect("use SeaModer block", "[SeaModer menu]");
        List<String> output = Host.expect("click SeaModer " + Host.slotOf("SeaModer", "new-year-gift-reports"), "с_новым_годом");
        assertTrue(Host.printed(output, "сервисы с 'moder-SeaModer'"), String.join("\n", output));
        assertTrue(Host.printed(output, "сервисы с 'player-SeaModer'"), "a moderator outside the good men gets the players' gift too");
        assertFalse(Host.printed(output, "good-SeaModer"));
        Host.await(() -> SQL.getJooq().fetchOne("SELECT 1 FROM " + table + " WHERE `player_id`=?", moder.getId()) != null);
        // The gift row stops a second gift, so the next use only reports that the gift was
        // received.
        assertTrue(Host.printed(Host.run("use SeaModer block"), "вы_получили_подарок"));

        assertTrue(Host.printed(Host.run("SeaModer /setnewyearchest"), "позиция_сохранена"));
        Host.run("move SeaModer 9200.5 64 9200.5");
        // Away from the chest's block, saving a new position fails with a block-not-found message.
        assertTrue(Host.printed(Host.run("SeaModer /setnewyearchest"), "блок_не_найден"));
    }
}
