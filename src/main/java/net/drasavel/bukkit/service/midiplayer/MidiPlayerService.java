/*
 * Loads the MIDI-to-Minecraft instrument and drum maps, parses every file in the plugin's
 * midi-tracks folder into a NoteTrack keyed by file name, and owns the MusicPlayer that plays
 * them. Startup reads the map paths from config, writes the defaults back, loads the maps with
 * fallback to the built-in defaults, then loads the tracks. A config reload runs the shutdown and
 * startup steps in that order, so the track table and the player are rebuilt. The command reads
 * tracks and the player through the getters.
 */
package net.drasavel.bukkit.service.midiplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.service.midiplayer.instruments.MapFileParser;
import net.drasavel.bukkit.service.midiplayer.midiparser.MidiParser;
import net.drasavel.bukkit.service.midiplayer.midiparser.NoteTrack;

import org.bukkit.Bukkit;
import org.springframework.stereotype.Service;

/**
 * API сервис
 */
@Service
public class MidiPlayerService extends BukkitConfigurableService {

    private final static Logger log = Logger.getLogger(MidiPlayerService.class.getName());

    /**
     * Путь к конфигурационному файлу карты инструментов minecraft
     */
    private String mapFilename;

    /**
     * Путь к конфигурационному файлу карты потока ударных minecraft
     */
    private String drumFilename;

    /**
     * Менеджер обработки midi файлов
     */
    private MusicPlayer player;

    /**
     * Список имён файлов с таймтреками
     */
    private HashMap<String, NoteTrack> tracks;

    @Override
    public void afterConfigReload() {
        // Disable must come first: it stops the current player and clears the tracks before
        // onEnable replaces both.
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        // Инициализация переменных
        tracks = new HashMap<>();
        // A new player is made on every enable, so references taken from getMusicPlayer before a
        // reload point at the stopped one.
        player = new MusicPlayer(LibsPlugin.getInstance(), Bukkit.getScheduler());

        // Чтение конфигурации
        mapFilename = getConfig().getOrSet("map", "midi-maps/default.map");
        drumFilename = getConfig().getOrSet("drm", "midi-maps/default.drm");
        // Saving stores any defaults that getOrSet filled in for missing keys.
        getConfig().save();

        // A map failure is only logged; the tracks are still loaded.
        if (!loadInstrumentMap()) {
            log.info("Карты не были загружены. Прочитайте статью на вики о картах: " +
                    "http://wiki.server.example/index.php?title=ModuleMidiPlayer._%D0%9A%D0%B0%D0%BA_%D0%B4%D0%B5%D0%BB%D0%B0%D1%82%D1%8C_MIDI_%D0%BC%D1%83%D0%B7%D1%8B%D0%BA%D1%83_%D0%BD%D0%B0_%D1%81%D0%B5%D1%80%D0%B2%D0%B5%D1%80%D0%B5");
        }

        File midiFiles = new File(LibsPlugin.getInstance().getDataFolder() +
                File.separator + "midi-tracks" + File.separator);
        // listFiles returns null when midi-tracks is missing or not a directory, so the stream
        // throws NullPointerException, caught below, and the table stays empty; a
        // NullPointerException while parsing one file stops the loop, keeping only the files
        // already loaded.
        try {
            Arrays.stream(midiFiles.listFiles()).forEach(f -> {
                // Every file is added whatever its extension, keyed by its bare name.
                tracks.put(f.getName(), MidiParser.loadFile(f));
            });
        } catch (NullPointerException e) {
            log.severe("Ошибка при загрузке файла миди трека: " + e.getMessage());
        }
    }

    @PreDestroy
    public void onDisable() {
        // Relies on onEnable having created the tracks map and the player.
        tracks.clear();
        player.stop();
    }

    /**
     * Получение трека из списка треков
     * @param name имя миди файла в директории midi-tracks
     * @return трек или null, если такого нет
     */
    public NoteTrack getTrack(String name) throws NullPointerException {
        return tracks.get(name);
    }

    public ArrayList<String> getTrackList() {
        // A copy, so callers can't change the table; the order follows the HashMap and is not
        // fixed.
        return new ArrayList<>(tracks.keySet());
    }


    public MusicPlayer getMusicPlayer() {
        return player;
    }

    /**
     * Загрузка файлов отображения нот с Midi на звуки Minecraft
     * @return успешность загрузки файлов
     */
    private boolean loadInstrumentMap() {
        // Both map paths are resolved relative to the plugin's data folder.
        File instrumentFile = new File(LibsPlugin.getInstance().getDataFolder(), mapFilename);
        File drumFile = new File(LibsPlugin.getInstance().getDataFolder(), drumFilename);

        // Загрузка файла инструментов
        if (!MapFileParser.loadMap(instrumentFile)) {
            log.severe("Ошибка загрузки карты звуков, грузим дефолтную");
            if (!MapFileParser.loadDefaultMap()) {
                log.severe("Ошибка загрузки дефолтных звуков.");
                return false;
            }
        }
        // The drum map loads even when the instrument map fell back; false comes only when a
        // built-in default also fails.
        if (!MapFileParser.loadDrumMap(drumFile)) {
            log.severe("Ошибка загрузки карты басов '" + drumFile.getName()
                    + "', грузим дефолтную");
            if (!MapFileParser.loadDefaultDrumMap()) {
                log.severe("Ошибка загрузки карты дефолтных басов.");
                return false;
            }
        }
        return true;
    }
}
