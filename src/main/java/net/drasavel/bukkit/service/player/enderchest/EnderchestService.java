/*
 * Keeps each player's two ender chest inventories in a cache of up to 1000 entries, loading them
 * on first request and saving them when an entry leaves the cache. getPlayerEnderChest sizes both
 * inventories from the player's permissions, then fills them from a compressed NBT file in the
 * player-enderchests directory, or from the per-server SQL tables when the file is absent or
 * unreadable. Loads and saves for one player are handed to the same OrderingExecutor under that
 * player's id. Entries leave five minutes after being written, on quit, on size eviction and on
 * config reload; each removed chest has its viewers' inventories closed and its file written.
 */
package net.drasavel.bukkit.service.player.enderchest;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.SneakyThrows;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.permission.PermissionMap;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.InventoryUtils;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.OrderingExecutor;
import net.drasavel.bukkit.util.nbt.NBTCompoundWrapper;
import net.drasavel.bukkit.util.nbt.NBTListWrapper;
import net.drasavel.core.api.Config;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.api.PermissionService;
import net.drasavel.core.api.RegexProfile;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@RegexProfile({"skyblock.*", "survival.*"})
@Service
public class EnderchestService extends ConfigurableService implements Listener {

  private static final Logger log = Logger.getLogger(EnderchestService.class.getName());

  // Both names are built from the current server name in onEnable, so they are unset until it has
  // run.
  public static String table;
  public static String table2;

  // Replaced as a whole in onEnable, and volatile, so loader threads read either the old map or
  // the complete new one.
  private volatile PermissionMap<Integer> chestSizes = new PermissionMap<>();

  private File enderChestDir;

  private final OrderingExecutor enderChestLoader = new OrderingExecutor(Executors.newFixedThreadPool(4, new ThreadFactoryBuilder()
      .setNameFormat("Chest Loader Thread %d")
      .build()));

  // Holds Optional values, so a player with no chest is cached as empty for up to five minutes,
  // just like a loaded chest.
  private final Cache<Integer, Optional<PlayerEnderChest>> chestCache = CacheBuilder.newBuilder()
      .maximumSize(1000)
      .expireAfterWrite(5, TimeUnit.MINUTES)
      .removalListener(notification -> {
        Optional<PlayerEnderChest> value = (Optional<PlayerEnderChest>) notification.getValue();
        // Removals off the main thread (a load on the command thread evicting another chest) run
        // this on the next tick, since inventories are closed on the main thread only.
        value.ifPresent(BukkitUtils.primaryThread(playerEnderChest -> {
          playerEnderChest.getViewers().stream()
              .map(Session::getSession)
              .filter(Objects::nonNull)
              .forEach(session -> session.getPlayer().closeInventory());

          // Queued under the owner's id, the same key getPlayerEnderChest uses for that player's
          // load.
          enderChestLoader.execute(() -> saveEnderChest(playerEnderChest), playerEnderChest.getPlayerId());
        }));
      }).build();

  @Autowired
  private PermissionService permissionService;

  @Override
  public String getConfigName() {
    return "enderchests";
  }

  @Override
  public void afterConfigReload() {
    // Invalidating first saves every cached chest at its current size; the next request loads
    // again with the newly read sizes.
    onDisable();
    onEnable();
  }

  @PostConstruct
  public void onEnable() {
    enderChestDir = new File(getPlatform().getPluginDirectory(), "player-enderchests");

    if (!enderChestDir.exists()) {
      enderChestDir.mkdirs();
    }

    table = String.format("player_enderchest_%s", ServerUtils.CURRENT_SERVER_NAME);

    // The data column holds the YAML that enderchestFromString parses; this class only reads rows
    // and deletes them after copying them into a chest.
    SQL.getJooq().execute(("CREATE TABLE IF NOT EXISTS `{table}` (" +
        "  `player_id` int(11) NOT NULL AUTO_INCREMENT," +
        "  `data` text NOT NULL," +
        "  PRIMARY KEY (`player_id`)," +
        "  FOREIGN KEY (`player_id`) REFERENCES `players`(`id`) ON DELETE CASCADE ON UPDATE CASCADE " +
        ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;").replace("{table}", table));

    table2 = String.format("player_enderchest_%s_second", ServerUtils.CURRENT_SERVER_NAME);

    SQL.getJooq().execute(("CREATE TABLE IF NOT EXISTS `{table}` (" +
        "  `player_id` int(11) NOT NULL AUTO_INCREMENT," +
        "  `data` text NOT NULL," +
        "  PRIMARY KEY (`player_id`)," +
        "  FOREIGN KEY (`player_id`) REFERENCES `players`(`id`) ON DELETE CASCADE ON UPDATE CASCADE " +
        ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;").replace("{table}", table2));

    Config config = getConfig();
    config.setIfNotExist("chest-size", Arrays.asList(
        "drasavel.prison.enderchest.gamer:1",
        "drasavel.prison.enderchest.skilled:2",
        "drasavel.prison.enderchest.expert:3",
        "drasavel.prison.enderchest.hero:6"
    ));

    // Each line is "permission:rows". For example "drasavel.prison.enderchest.hero:6" gives 6
    // rows, which is 54 slots. A malformed line is logged and skipped.
    PermissionMap<Integer> sizes = new PermissionMap<>();
    config.getStringList("chest-size").forEach(line -> {
      try {
        String[] data = line.split(":");
        // A line without a colon throws ArrayIndexOutOfBoundsException and a non-numeric row count
        // throws NumberFormatException; both land in the catch below.
        sizes.put(data[0], Integer.parseInt(data[1]));
      } catch (Exception e) {
        log.severe("Ошибка загрузки '" + line + "'.");
        e.printStackTrace();
      }
    });
    // Assigned only after every line is parsed, so a load never sees a half-filled map.
    chestSizes = sizes;
  }

  @PreDestroy
  public void onDisable() {
    chestCache.invalidateAll();
  }

  @EventHandler
  public void onInventoryCloseEvent(InventoryCloseEvent event) {
    Session session = Session.getSession(((Player) event.getPlayer()));

    if (session.hasMetadata("current-enderchest")) {
      // Removed on every close, so each later open has to set it again; the value is the chest
      // owner's id.
      int currentChest = (Integer) session.removeMetadata("current-enderchest");

      Optional<PlayerEnderChest> chestOptional = chestCache.getIfPresent(currentChest);

      // getIfPresent returns null once the entry has left the cache, and in that case the removal
      // listener has already handled the viewers.
      if (chestOptional != null && chestOptional.isPresent()) {
        chestOptional.get().getViewers().remove(session.getId());
      }
    }
  }

  @SneakyThrows
  public Optional<PlayerEnderChest> getPlayerEnderChest(int playerId) {
    // Guava makes concurrent callers for the same id wait on a single load. An exception from the
    // loader comes back wrapped in ExecutionException, and the 30-second wait can end in
    // TimeoutException; @SneakyThrows lets both escape without a throws clause.
    return chestCache.get(playerId, () -> {
      FutureTask<Optional<PlayerEnderChest>> task = new FutureTask<>(() -> {
        // A player matching no configured permission gets the default 0, which yields an empty
        // Optional and no inventories.
        int chestSize = chestSizes.get(permissionService, playerId, 0);

        if (chestSize > 0) {
          log.info("Загрузка эндер сундка для игрока " + playerId);
          // Rows times 9 gives the slot count, for example the skilled entry's 2 rows give 18
          // slots; both chests always get the same size.
          Inventory firstEnderChest = Bukkit.createInventory(null, chestSize * 9);
          Inventory secondEnderChest = Bukkit.createInventory(null, chestSize * 9);

          // Each row is deleted right after its contents are copied in, so the next save moves the
          // data into the file. A row that fails to parse is kept.
          Runnable tryLoadFromDB = () -> {
            log.info("Попытка загрузить данные эндер сундуков из базы для игрока" + playerId);
            Record first = SQL.getJooq().fetchOne("SELECT * FROM " + table + " WHERE `player_id`=?", playerId);
            Record second = SQL.getJooq().fetchOne("SELECT * FROM " + table2 + " WHERE `player_id`=?", playerId);

            if (first != null) {
              try {
                InventoryUtils.setContents(firstEnderChest, enderchestFromString(first.get("data", String.class)));
                SQL.getJooq().execute("DELETE FROM " + table + " WHERE `player_id`=?", playerId);
              } catch (InvalidConfigurationException e) {
                e.printStackTrace();
              }
            }

            if (second != null) {
              try {
                InventoryUtils.setContents(secondEnderChest, enderchestFromString(second.get("data", String.class)));
                SQL.getJooq().execute("DELETE FROM " + table2 + " WHERE `player_id`=?", playerId);
              } catch (InvalidConfigurationException e) {
                e.printStackTrace();
              }
            }
          };

          File file = new File(getEnderChestDir(), String.format("%d-enderchest.nbt", playerId));
          // An existing, readable file takes precedence; the tables are read only when the file is
          // missing or reading it throws IOException. A key absent from the file leaves that chest
          // empty.
          if (file.exists()) {
            try {
              NBTCompoundWrapper enderChestData = NMS.getNBT().readCompressedTag(new FileInputStream(file));
              if (enderChestData.hasKey("enderchest")) {
                InventoryUtils.setContents(firstEnderChest, readEnderChestContents(enderChestData.getCompound("enderchest")));
              }

              if (enderChestData.hasKey("enderchest_second")) {
                InventoryUtils.setContents(secondEnderChest, readEnderChestContents(enderChestData.getCompound("enderchest_second")));
              }
            } catch (IOException e) {
              log.severe("Ошибка чтения эндер сундуков из .nbt файла для игрока" + playerId);
              e.printStackTrace();
              tryLoadFromDB.run();
            }
          } else {
            log.info("Отсутствует файл данных эндер сундуков, грузим из базы для " + playerId);
            tryLoadFromDB.run();
          }

          // The file path is stored even if the file does not exist yet; saveEnderChest creates it
          // on the first save.
          PlayerEnderChest chest = new PlayerEnderChest(playerId, file, firstEnderChest, secondEnderChest);
          return Optional.of(chest);
        } else {
          return Optional.empty();
        }
      });

      enderChestLoader.execute(task, playerId);
      // The calling thread blocks here until the loader thread finishes, for at most 30 seconds.
      return task.get(30, TimeUnit.SECONDS);
    });
  }

  public void saveEnderChest(PlayerEnderChest playerEnderChest) {
    log.info("Сохраняем эндер сундук игроку " + playerEnderChest.getPlayerId());
    Inventory inventory = playerEnderChest.getFirstEnderChest();
    Inventory inventory2 = playerEnderChest.getSecondEnderChest();

    NBTCompoundWrapper enderChestData = NMS.getNBT().createTag();
    enderChestData.setInt("UserId", playerEnderChest.getPlayerId());
    enderChestData.setLong("WritingTime", System.currentTimeMillis());

    // The file is written only if at least one inventory is present.
    boolean rewrite = false;

    if (inventory != null) {
      writeEnderChestContents(enderChestData, inventory, "enderchest");
      rewrite = true;
    }

    if (inventory2 != null) {
      writeEnderChestContents(enderChestData, inventory2, "enderchest_second");
      rewrite = true;
    }

    if (rewrite) {
      try {
        // Overwrites the whole file with both chests. UserId and WritingTime are written, but the
        // load path does not read them.
        NMS.getNBT().writeCompressedTag(enderChestData, new FileOutputStream(playerEnderChest.getChestFile()));
      } catch (IOException e) {
        log.severe(String.format("Ошибка сохранения эндер сундука игроку %s", playerEnderChest.getPlayerId()));
        e.printStackTrace();
      }
    }
  }

  @Deprecated
  private ItemStack[] enderchestFromString(String string) throws InvalidConfigurationException {
    YamlConfiguration configuration = new YamlConfiguration();
    configuration.loadFromString(string);

    // Bukkit's YAML loader turns the "enderchest" list back into ItemStacks; a missing key yields
    // an empty array.
    List<ItemStack> items = (List<ItemStack>) configuration.get("enderchest");
    return items == null ? new ItemStack[0] : items.toArray(new ItemStack[0]);
  }

  public ItemStack[] readEnderChestContents(NBTCompoundWrapper enderChest) {
    // 10 is the NBT compound tag type, the type of each item entry written by
    // writeEnderChestContents.
    NBTListWrapper items = enderChest.getList("Items", 10);
    // The length comes from the stored InventorySize; slots that have no entry stay AIR.
    ItemStack[] result = new ItemStack[enderChest.getInt("InventorySize")];
    Arrays.fill(result, new ItemStack(Material.AIR));

    for (int i = 0; i < items.size(); i++) {
      NBTCompoundWrapper compound = items.getCompound(i);
      // Each entry returns to the slot index it was saved under.
      result[compound.getByte("Slot")] = NMS.getNBT().loadItemStack(compound);
    }

    return result;
  }

  private void writeEnderChestContents(NBTCompoundWrapper dataTag, Inventory savingTarget, String enderChestName) {
    NBTCompoundWrapper enderChest = NMS.getNBT().createTag();

    enderChest.setInt("InventorySize", savingTarget.getSize());

    NBTListWrapper items = NMS.getNBT().createList();
    ItemStack[] contents = savingTarget.getContents();

    for (int i = 0; i < contents.length; i++) {
      ItemStack content = contents[i];

      // Only non-empty slots are stored, each tagged with its index. For example, an item in slot
      // 5 of an 18-slot chest is saved as Slot 5, alongside InventorySize 18.
      if (!ItemStackUtils.isNullOrAir(content)) {
        NBTCompoundWrapper itemTag = NMS.getNBT().createTag();
        itemTag.setByte("Slot", (byte) i);

        NMS.getNBT().saveItemStack(content, itemTag);
        items.add(itemTag);
      }
    }

    enderChest.setList("Items", items);
    dataTag.setCompound(enderChestName, enderChest);
  }

  @EventHandler(priority = EventPriority.MONITOR)
  public void on(PlayerQuitEvent event) {
    Session session = Session.getSession(event.getPlayer());
    // Dropping the quitting player's own entry triggers the removal listener, which closes the
    // inventories of anyone else viewing that chest and saves it.
    chestCache.invalidate(session.getId());
  }

  public File getEnderChestDir() {
    return enderChestDir;
  }

  public OrderingExecutor getEnderChestLoader() {
    return enderChestLoader;
  }
}
