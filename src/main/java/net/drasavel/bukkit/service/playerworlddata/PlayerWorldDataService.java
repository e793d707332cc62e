/*
 * Moves a player's saved world state (location, velocity, inventories, health, food, experience,
 * potion effects, game mode, flight) from a per-server MySQL table back onto the player at login.
 * The async pre-login handler reads the row, deletes it and parses it into a TempPlayerData kept
 * in session metadata. The join handlers then apply that data and teleport the player. YAML text
 * is the storage format for items, vectors and effects. loadInventory and the inventory-close
 * handler let one saved column be opened as a 27-slot inventory and written back to the table.
 */
package net.drasavel.bukkit.service.playerworlddata;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.hotitem.HotItemUtils;
import net.drasavel.bukkit.service.player.session.AsyncSessionPreLoginEvent;
import net.drasavel.bukkit.util.InventoryUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.RegexProfile;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;
import org.jooq.Record;
import org.springframework.stereotype.Service;

/**
 * Runs only on servers whose name matches one of these patterns, and acts as a Bukkit listener for
 * the join, pre-login and inventory-close events below.
 */
@RegexProfile({ "2b2t.*", "survival.*", "skyblock.*", "atlas.*" })
@Service
@Deprecated
public class PlayerWorldDataService extends BukkitConfigurableService implements Listener {
    private static final Logger log = Logger.getLogger(PlayerWorldDataService.class.getName());

    // Set in onInit from the current server name, so each server gets its own table; for example,
    // server "survival1" uses "player_world_data_survival1".
    private String tableName;

    @PostConstruct
    public void onInit() {
        // Must be assigned before onEnable, because the CREATE statement substitutes this name for
        // %name%.
        tableName = "player_world_data_" + ServerUtils.CURRENT_SERVER_NAME;
        onEnable();
    }

    @Override
    public void afterConfigReload() {
        onEnable();
    }

    public void onEnable() {
        // IF NOT EXISTS makes repeated calls from init and config reload harmless. The foreign key
        // with ON DELETE CASCADE removes a row when its players entry is deleted, and the primary
        // key allows one row per player.
        SQL.getJooq().execute(("" +
                "CREATE TABLE IF NOT EXISTS `%name%` (" +
                "  `player_id` int(11) NOT NULL," +
                "  `location` VARCHAR(150) NOT NULL," +
                "  `velocity` TEXT NOT NULL," +
                "  `inventory` text NOT NULL," +
                "  `armor` text NOT NULL," +
                "  `extra` text NOT NULL," +
                "  `enderchest` text NOT NULL," +
                "  `hp` double(4,2) NOT NULL," +
                "  `food` int(2) NOT NULL," +
                "  `level` int(11) NOT NULL," +
                "  `xp` double(11,2) NOT NULL," +
                "  `potion_effects` text NOT NULL," +
                "  `gamemode` int(1) NOT NULL DEFAULT '0'," +
                "  `fly` int(1) NOT NULL DEFAULT '0'," +
                "  PRIMARY KEY (`player_id`)," +
                "  FOREIGN KEY (`player_id`) REFERENCES `players`(`id`) ON DELETE CASCADE ON UPDATE CASCADE" +
                ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;" +
                "").replace("%name%", tableName));

    }

    @EventHandler(priority = EventPriority.LOW)
    public void on(PlayerJoinEvent event) {
        Session session = Session.getSession(event.getPlayer());
        // removeMetadata both fetches and clears the pending data, so it is applied at most once
        // per login.
        TempPlayerData data = (TempPlayerData) session.removeMetadata("player_world_data");
        if (data != null) {
            data.setPlayer(event.getPlayer());
            // The player object exists only from join onward, so it is attached here before load
            // applies the parsed values. The location is handed to the HIGHEST-priority handler
            // rather than teleporting immediately.
            data.load();
            session.setMetadata("loc_join_tp", data.getLocation());
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onHIGHEST(PlayerJoinEvent event) {
        Session session = Session.getSession(event.getPlayer());
        // Bukkit calls LOW handlers before HIGHEST ones, so this runs after the data load above
        // and after handlers at lower priorities. The teleport therefore happens last among them.
        Location loc = (Location) session.removeMetadata("loc_join_tp");
                if (loc != null) {
                    event.getPlayer().teleport(loc);
                }
    }


    @EventHandler(priority = EventPriority.MONITOR)
    public void on(AsyncSessionPreLoginEvent event) {
        // MONITOR priority means other handlers have already decided the login result. Denied
        // logins leave the row untouched.
        if (!event.getLoginResult().equals(AsyncPlayerPreLoginEvent.Result.ALLOWED)) return;
                Record record = SQL.getJooq().fetchOne("SELECT * FROM `" + tableName + "` WHERE `player_id`=?", event.getSession().getId());
                if (record != null) {
                    log.info("У игрока " + event.getSession().getName() + " была запись в базе, удаляем ее...");
                    // The row is deleted before its columns are parsed. From here on, the values
                    // exist only in the TempPlayerData stored in the session.
                    SQL.getJooq().execute("delete from " + tableName + " where player_id = ?", event.getSession().getId());

                    TempPlayerData data = new TempPlayerData(); //Хранит данные временные, для загрузки в PlayerJoin, в PreLogin еще нет Игрока
                    event.getSession().setMetadata("player_world_data", data);

                    String location = record.get("location", String.class);
                    String velocity = record.get("velocity", String.class);
                    String inventory = record.get("inventory", String.class);
                    String enderchest = record.get("enderchest", String.class);
                    String extra = record.get("extra", String.class);
                    String armor = record.get("armor", String.class);
                    double hp = record.get("hp", double.class);
                    int food = record.get("food", int.class);
                    int level = record.get("level",int.class);
                    double xp = record.get("xp",double.class);
                    String potion_effects = record.get("potion_effects", String.class);
                    int gamemode = record.get("gamemode", int.class);
                    int fly = record.get("fly", int.class);



                    // Each group of setters has its own try block. A failure in one column, such
                    // as a malformed inventory YAML, is logged while the remaining fields are
                    // still filled in.
                    try {
                        data.setHealth(hp);
                        data.setFood(food);
                        data.setLevel(level);
                        data.setExp((float) xp);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        data.setContentsInventory(playerInventoryFromString(inventory,"inventory"));
                        data.setContentsExtra(playerInventoryFromString(extra, "extra"));
                        data.setContentsArmor(playerInventoryFromString(armor, "armor"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        data.setContentsEnderchest(playerInventoryFromString(enderchest, "enderchest"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        // The stored integer is passed to GameMode.getByValue. The column defaults
                        // to 0 when no value was written.
                        data.setGamemode(GameMode.getByValue(gamemode));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        // Flight is stored as an int column, and only the value 1 means enabled.
                        data.setFly(fly == 1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        data.setLocation(locationFromString(location));
                        data.setVelocity(velocityFromString(velocity));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try {
                        data.setPotionEffects(potionEffectsFromString(potion_effects));
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }



    }



    private String potionEffectsToString(Collection<PotionEffect> effects) {
        YamlConfiguration configuration = new YamlConfiguration();
        // The whole effect collection is stored as a YAML list under the key "effects", which
        // potionEffectsFromString reads back.
        configuration.set("effects", effects);
        return configuration.saveToString();
    }

    @SuppressWarnings("unchecked")
    private Collection<PotionEffect> potionEffectsFromString(String string) {
        try {
            YamlConfiguration configuration = new YamlConfiguration();

            configuration.loadFromString(string);
            // Returns null when the key is missing. It also returns null when the text is not
            // valid YAML, since the catch below does so.
            return (Collection<PotionEffect>) configuration.getList("effects");
        } catch (InvalidConfigurationException e) {
            log.severe("Ошибка при загрузке вектора игрока!");
            e.printStackTrace();
            return null;
        }
    }


//Location----------------------------
    private String locationToString(Location location) {
        return BukkitConfig.toString(location);
    }

    private Location locationFromString(String string) {
        return BukkitConfig.toLocation(string);
    }
//Location----------------------------


//Vector------------------------------
    private String velocityToString(Vector velocity) {
        YamlConfiguration configuration = new YamlConfiguration();
        // The vector is stored under the key "velocity" and read back with getVector in
        // velocityFromString.
        configuration.set("velocity", velocity);
        return configuration.saveToString();
    }

    private Vector velocityFromString(String string) {
        try {
            YamlConfiguration configuration = new YamlConfiguration();
            configuration.loadFromString(string);
            // Any exception, not only invalid YAML, is logged and turned into a null result.
            return configuration.getVector("velocity");
        } catch (Exception e) {
            log.severe("Ошибка при загрузке вектора игрока!");
            e.printStackTrace();
            return null;
        }
    }
//Vector------------------------------

    private String playerInventoryToString(ItemStack[] items, String key) {
        YamlConfiguration configuration = new YamlConfiguration();
        List<ItemStack> itemsArr = new LinkedList<>();
        // Hot items are replaced with null rather than dropped, so every slot keeps its index. For
        // example, a hot item in slot 3 leaves slot 3 empty on reload.
        for (ItemStack item : items) { //нельзя хранить некоторые предметы (hot-item)
            itemsArr.add(HotItemUtils.isHotItem(item) ? null : item);
        }
        try {
            configuration.set(key, itemsArr);
            return configuration.saveToString();
        } catch (Exception e) {
            log.severe(String.format("Ошибка сохранения инвентаря по ключу %s, предметы: %s", key, itemsArr.toString()));
            e.printStackTrace();
            // On a serialization failure, the method saves a one-element list holding null, so
            // callers still receive readable YAML.
            configuration.set(key, Collections.singletonList((ItemStack) null));
            return configuration.saveToString();
        }

    }

    @SuppressWarnings("unchecked")
    public static ItemStack[] playerInventoryFromString(String string, String key) {
        try {
            YamlConfiguration configuration = new YamlConfiguration();
            configuration.loadFromString(string);
            List<ItemStack> items = (List<ItemStack>) configuration.get(key);
            if (items == null)
                return null;
            // The list is converted to an array whose length equals the saved slot count, with
            // nulls kept as empty slots.
            return items.toArray(new ItemStack[0]);
        } catch (Exception e) {
            log.severe("Ошибка при загрузке инвентаря");
            e.printStackTrace();
            return null;
        }
    }


    // The consumer is called on the main thread with a filled inventory, or with null when the
    // player has no row. The query selects only the requested column and joins players to get the
    // name for the title.
    void loadInventory(Session sender, int playerId, String key, Consumer<Inventory> load) {
        AsyncScheduler.run(() -> {
            Record result = SQL.getJooq().fetchOne("SELECT `" + key + "`, `name` FROM `" + tableName + "` JOIN `players` ON `players`.`id`=`player_id` WHERE `player_id`=?", playerId);
            // The query runs off the main thread, and control returns to the main thread here
            // because inventories must be created and handed over through the scheduler.
            Scheduler.run(() -> {
                if (result != null) {
                    String content = result.get(key, String.class);
                    String name = result.get("name", String.class);
                    ItemStack[] stacks = playerInventoryFromString(content, key);
                    // 9 * 3 gives a 27-slot chest-sized inventory. Saved stacks beyond what
                    // InventoryUtils.setContents accepts are up to that helper.
                    Inventory inv = Bukkit.createInventory(null, 9 * 3, Message.getTranslation("интвентарь_игрока", sender.getLang(), "%name%", name));
                    // A missing or unreadable column yields an empty array instead of null, so the
                    // inventory opens empty.
                    InventoryUtils.setContents(inv, stacks == null ? new ItemStack[0] : stacks);
                    load.accept(inv);
                } else {
                    load.accept(null);
                }
            });
        });

    }

    @EventHandler
    public void on(InventoryCloseEvent event) {
        Session session = Session.getSession((Player) event.getPlayer());
        // Both keys must be set, by code that opens an editable inventory, for a save to happen.
        // Closing an ordinary inventory does nothing.
        if (session.hasMetadata("inv.pair") && session.hasMetadata("inv.container")) {
            Inventory inv = (Inventory) session.getMetadata("inv.container");
            String pair = (String) session.getMetadata("inv.pair");
            // The pair has the form "playerId:column"; for example, "42:enderchest" gives
            // params[0] = "42" (parsed to an int in the update) and params[1] = "enderchest", the
            // key and column name.
            String[] params = pair.split(":");
            // The contents are serialized here on the main thread, and only the finished string is
            // passed to the async update.
            String toSave = playerInventoryToString(inv.getContents(), params[1]);
            AsyncScheduler.run(() ->
                    SQL.getJooq().execute("UPDATE `" + tableName + "` SET `" + params[1] + "`=? WHERE `player_id`=?", toSave, Integer.parseInt(params[0]))
            );
            // Clearing both keys keeps a later close of another inventory from saving over this
            // player's column again.
            session.removeMetadata("inv.pair");
            session.removeMetadata("inv.container");
        }
    }



}
