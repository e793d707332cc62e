/*
 * Loads the instrument and drum maps and every file in the plugin's midi-tracks folder. MidiParser
 * turns each file into a NoteTrack, stored under its file name. The service also owns the
 * MusicPlayer that MidiPlayerCommand plays tracks through. onEnable runs after construction and
 * onDisable before destruction, and a config reload calls both in turn, so the track map and the
 * player are rebuilt from scratch with fresh config values.
 */
package net.drasavel.bukkit.service.utils.midiplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.service.utils.midiplayer.instruments.MapFileParser;
import net.drasavel.bukkit.service.utils.midiplayer.midiparser.MidiParser;
import net.drasavel.bukkit.service.utils.midiplayer.midiparser.NoteTrack;

import org.bukkit.Bukkit;
import org.springframework.stereotype.Service;

@Service
public class MidiPlayerService extends BukkitConfigurableService {

    private static final Logger log = Logger.getLogger(MidiPlayerService.class.getName());

    private String mapFilename;
    private String drumFilename;

    private MusicPlayer player;

    private HashMap<String, NoteTrack> tracks;

    @Override
    public void afterConfigReload() {
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        tracks = new HashMap<>();
        player = new MusicPlayer(LibsPlugin.getInstance(), Bukkit.getScheduler());
        // Both map paths are resolved against the plugin data folder in loadInstrumentMap.
        mapFilename = getConfig().getOrSet("map", "midi-maps/default.map");
        drumFilename = getConfig().getOrSet("drm", "midi-maps/default.drm");
        getConfig().save();
        if (!loadInstrumentMap()) {
            log.info("Карты не были загружены. Прочитайте статью на вики о картах: http://wiki.server.example/index.php?title=ModuleMidiPlayer._%D0%9A%D0%B0%D0%BA_%D0%B4%D0%B5%D0%BB%D0%B0%D1%82%D1%8C_MIDI_%D0%BC%D1%83%D0%B7%D1%8B%D0%BA%D1%83_%D0%BD%D0%B0_%D1%81%D0%B5%D1%80%D0%B2%D0%B5%D1%80%D0%B5");
        }
        File midiFiles = new File(LibsPlugin.getInstance().getDataFolder() + File.separator + "midi-tracks" + File.separator);
        try {
            // File.listFiles returns null when the folder is missing or unreadable. The resulting
            // NullPointerException is caught and logged, and no files from that folder are added
            // to the track map.
            Arrays.stream(midiFiles.listFiles())
                    .forEach(file -> tracks.put(file.getName(), MidiParser.loadFile(file)));
        } catch (NullPointerException e) {
            log.severe("Ошибка при загрузке файла миди трека: " + e.getMessage());
        }
    }

    @PreDestroy
    public void onDisable() {
        // Needs onEnable to have run first, since tracks and player are created there.
        tracks.clear();
        player.stop();
    }

    public NoteTrack getTrack(String name) throws NullPointerException {
        // Returns null for an unknown name, which the play command reports as a bad value.
        return tracks.get(name);
    }

    public ArrayList<String> getTrackList() {
        // A copy of the keys, so callers can't change the map through it.
        return new ArrayList<>(tracks.keySet());
    }

    public MusicPlayer getMusicPlayer() {
        return player;
    }

    private boolean loadInstrumentMap() {
        File instrumentFile = new File(LibsPlugin.getInstance().getDataFolder(), mapFilename);
        File drumFile = new File(LibsPlugin.getInstance().getDataFolder(), drumFilename);
        // Each map falls back to its default, and false is returned only when both the configured
        // and the default map fail. An instrument map failure returns before the drum map is
        // tried.
        if (!MapFileParser.loadMap(instrumentFile)) {
            log.severe("Ошибка загрузки карты звуков, грузим дефолтную");
            if (!MapFileParser.loadDefaultMap()) {
                log.severe("Ошибка загрузки дефолтных звуков.");
                return false;
            }
        }
        if (!MapFileParser.loadDrumMap(drumFile)) {
            log.severe("Ошибка загрузки карты басов '" + drumFile.getName() + "', грузим дефолтную");
            if (!MapFileParser.loadDefaultDrumMap()) {
                log.severe("Ошибка загрузки карты дефолтных басов.");
                return false;
            }
        }
        return true;
    }
}
