/*
 * Caches WorldEdit clipboards loaded from schematic files in the plugin's "schematics" data folder
 * and pastes them into worlds asynchronously through FAWE. All state is static: onEnable sets the
 * folder path and an empty map, so the static methods only work once Spring has constructed the
 * bean. A name must go through registerSchematic before createSchematic or getSchematic can find
 * it. reload empties the cache, and writes to the map are guarded by the class lock.
 */
package net.drasavel.bukkit.service.schematic;

import com.boydti.fawe.FaweAPI;
import com.boydti.fawe.util.EditSessionBuilder;
import com.boydti.fawe.util.TaskManager;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.util.FaweAdapter;
import net.drasavel.bukkit.util.WorldUtils;
import net.drasavel.core.api.ReloadableService;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.Listener;
import org.bukkit.util.Vector;
import org.springframework.stereotype.Service;

@Service
public class SchematicService implements ReloadableService, Listener {

    private static final Logger log = Logger.getLogger(SchematicService.class.getName());

    /**
     * Assigned in onEnable. Every file lookup in registerSchematic is built from it.
     */
    private static String path;
    /**
     * Keys are file names relative to the schematics folder, and values are the loaded clipboards.
     * Each enable installs a fresh empty map.
     */
    private static HashMap<String, BlockArrayClipboard> schematics;

    @Override
    public void reload() {
        // onDisable clears the current map, then onEnable installs a new one. Every schematic must
        // be registered again after a reload.
        onDisable();
        onEnable();
    }

    @PostConstruct
    private void onEnable() {
        // Resolved from the plugin instance, so LibsPlugin must already be initialized when this
        // bean is constructed.
        path = LibsPlugin.getInstance().getDataFolder() + File.separator + "schematics";
        synchronized (SchematicService.class) {
            schematics = new HashMap<>();
        }
        log.info("SchematicService загружен, path: " + path);
    }

    @PreDestroy
    public void onDisable() {
        synchronized (SchematicService.class) {
            schematics.clear();
        }
    }

    public static void registerSchematic(String name) {
        // A name that is already loaded returns at once, so a changed file on disk is not re-read
        // until a reload empties the map.
        if (schematics.containsKey(name)) return;

        String newPath = path + File.separator + name;

        File file = new File(newPath);
        // A missing file is first extracted from the plugin jar's "schematics/" resource of the
        // same name into the data folder, without overwriting. Extraction errors are only printed,
        // and loading is attempted anyway.
        if (!file.exists()) {
            try {
                LibsPlugin.getInstance().saveResource("schematics/" + name, false);
                System.out.println("Сохранили файл");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // If loading throws, the exception is caught below and the name stays unregistered.
            // Later pastes of that name then only log a warning.
            BlockArrayClipboard clipboard = WorldUtils.getFaweAdapter().loadFromFile(file);
            System.out.println("Загружен схематик " + name);
            synchronized (SchematicService.class) {
                schematics.put(name, clipboard);
            }
        } catch (Exception e) {
            System.out.println("НЕТ ФАЙЛА '" + newPath + "' (схематик)");
            e.printStackTrace();
        }
    }

    public static void createSchematic(String name, Location pos) {
        createSchematic(name, pos, false);
    }

    public static void createSchematic(String name, Location pos, boolean pasteAir) {
        // The whole paste runs on FAWE's async task pool. The caller returns at once and gets no
        // result.
        TaskManager.IMP.async(() -> {
            World world = pos.getWorld();

            FaweAdapter faweAdapter = WorldUtils.getFaweAdapter();

            com.sk89q.worldedit.world.World faweWorld = FaweAPI.getWorld(world.getName());
            EditSession editSession = new EditSessionBuilder(faweWorld)
                .fastmode(true)
                .build();

            BlockArrayClipboard schematic;
            synchronized (SchematicService.class) {
                schematic = schematics.get(name);
            }

            // An unregistered name logs a warning and ends the task without pasting.
            if (schematic == null) {
                log.warning("Попытались вставить схематик '" + name + "', но он не инициализирован!");
                return;
            }

            // The location is truncated to block coordinates. The two-argument overload passes
            // false for pasteAir.
            faweAdapter.pasteClipboardAsSchematic(
                schematic,
                faweWorld,
                new Vector(
                    pos.getBlockX(),
                    pos.getBlockY(),
                    pos.getBlockZ()
                ),
                pasteAir
            );

            editSession.flushQueue();
        });
    }

    public static BlockArrayClipboard getSchematic(String name) {
        // Unregistered names give null plus a warning, so callers must check for null.
        if (!schematics.containsKey(name)) {
            log.warning("Попытались получить схематик '" + name + "', но он не инициализирован!");
            return null;
        }

        return schematics.get(name);
    }

    public static String getPath() {
        return path;
    }

}
