/*
 * Loads schematic files from a "schematics" folder under the plugin's data folder into a static
 * concurrent map keyed by file name, and pastes them into worlds off the calling thread. onEnable,
 * run after construction and again by reload, sets the static path and a fresh map. A schematic
 * must be loaded with registerSchematic before createSchematic or getSchematic can find it.
 * Loading and pasting add the ".schematic" suffix when it is missing, but getSchematic looks the
 * name up exactly as given.
 */
package net.drasavel.bukkit.service.world.schematic;

import com.boydti.fawe.FaweAPI;
import com.boydti.fawe.util.EditSessionBuilder;
import com.boydti.fawe.util.TaskManager;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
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

  private static String path;

  /**
   * Static, so every instance and every static method shares one map; volatile because onEnable
   * replaces the whole map.
   */
  private static volatile ConcurrentHashMap<String, BlockArrayClipboard> schematics;

  /**
   * Clears the old map, then recomputes the path and installs a new empty map, so every schematic
   * must be registered again afterwards.
   */
  @Override
  public void reload() {
    onDisable();
    onEnable();
  }

  @PostConstruct
  private void onEnable() {
    path = LibsPlugin.getInstance().getDataFolder() + File.separator + "schematics";
    schematics = new ConcurrentHashMap<>();
    log.info("SchematicService загружен, path: " + path);
  }

  @PreDestroy
  public void onDisable() {
    // Assumes onEnable has already run; before that the map is null.
    schematics.clear();
  }

  public static void registerSchematic(String name) {
    if (schematics.containsKey(name)) {
      return;
    }
    name = checkName(name);
    String newPath = path + File.separator + name;
    File file = new File(newPath);
    try {
      // On any exception the name is only logged and not stored, so later lookups of it miss.
      BlockArrayClipboard clipboard = WorldUtils.getFaweAdapter().loadFromFile(file);
      System.out.println("Загружен схематик " + name);
      schematics.put(name, clipboard);
    } catch (Exception e) {
      log.log(Level.WARNING, "Не удалось загрузить схематик '" + newPath + "'", e);
    }
  }

  /**
   * For example, "castle" becomes "castle.schematic", while "castle.schematic" is returned
   * unchanged.
   */
  private static String checkName(String name) {
    if (!name.endsWith(".schematic")) {
      return name + ".schematic";
    }
    return name;
  }

  public static void createSchematic(String name, Location pos) {
    createSchematic(name, pos, false);

  }

  public static void createSchematic(String name, Location pos, boolean pasteAir) {
    name = checkName(name);
    final String finalName = name;
    // The paste runs as an async FAWE task, so the method returns before the blocks change, and
    // the lookup happens inside the task.
    TaskManager.IMP.async(() -> {
      World world = pos.getWorld();
      FaweAdapter faweAdapter = WorldUtils.getFaweAdapter();
      com.sk89q.worldedit.world.World faweWorld = FaweAPI.getWorld(world.getName());
      EditSession editSession = new EditSessionBuilder(faweWorld).fastmode(true).build();
      BlockArrayClipboard schematic = schematics.get(finalName);
      // An unregistered name only logs a warning, and nothing is pasted.
      if (schematic == null) {
        log.warning("Попытались вставить схематик '" + finalName + "', но он не инициализирован!");
        return;
      }
      // The location is reduced to its block coordinates, so for example x = 10.7 becomes 10.
      faweAdapter.pasteClipboardAsSchematic(schematic, faweWorld, new Vector(pos.getBlockX(), pos.getBlockY(), pos.getBlockZ()), pasteAir);
      editSession.flushQueue();
    });
  }

  /**
   * No suffix is added here, so a schematic registered as "castle" is found only under
   * "castle.schematic".
   */
  public static BlockArrayClipboard getSchematic(String name) {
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
