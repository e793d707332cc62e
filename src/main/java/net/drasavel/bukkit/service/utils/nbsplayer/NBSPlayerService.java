/*
 * Spring service that reads each .nbs file in the plug-in's nbs-tracks folder into a Song once at
 * start-up and keeps it by file name. It also keeps a compatibility level derived from the server
 * version. Other code reaches the one instance through the static getInstance.
 */
package net.drasavel.bukkit.service.utils.nbsplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.util.ProtocolVersion;

import org.springframework.stereotype.Service;

/**
 * Loads the songs of the plug-in's `nbs-tracks` folder by file name.
 */
@Service
public class NBSPlayerService {

    private static final Logger log = Logger.getLogger(NBSPlayerService.class.getName());

    /**
     * Set in onEnable, so getInstance returns null until Spring has run the post-construct step.
     */
    private static NBSPlayerService instance;

    private final Map<String, Song> songs = new HashMap<>();
    private int compatibility;

    @PostConstruct
    public void onEnable() {
        instance = this;
        // 0: the sound names before 1.9; 1: the five note-block sounds; 2: the ten of 1.12
        if (BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_9)) {
            compatibility = 0;
        } else {
            compatibility = BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_12) ? 1 : 2;
        }
        File folder = new File(LibsPlugin.getInstance().getDataFolder(), "nbs-tracks");
        // Creates the folder on first start so server owners have a place for their songs.
        folder.mkdirs();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".nbs"));
        // listFiles returns null on an I/O error, which is then treated as an empty folder.
        for (File file : files == null ? new File[0] : files) {
            try {
                // Keyed by the full file name with its extension; a file that fails to parse is
                // logged and skipped, and the other files still load.
                songs.put(file.getName(), new Song(file));
            } catch (IOException | RuntimeException e) {
                log.severe("Ошибка загрузки песни " + file.getName() + ": " + e);
            }
        }
    }

    public static NBSPlayerService getInstance() {
        return instance;
    }

    /**
     * Null for an unknown name; names are file names, e.g. fix.nbs.
     */
    public Song getSong(String name) {
        return songs.get(name);
    }

    public List<String> getTrackList() {
        // A copy, so callers cannot change the loaded songs; order follows the HashMap and is not
        // sorted.
        return new ArrayList<>(songs.keySet());
    }

    public int getCompatibility() {
        return compatibility;
    }
}
