/*
 * Loads configured items ("things") and their behaviour types, keyed by string. Bukkit events for
 * a held, dropped, placed or clicked item go to the thing named by the item's "ThingKey" NBT tag,
 * when that thing implements the matching handler interface. afterConfigReload publishes the
 * singleton, creates the per-game cooldown table, registers the built-in types, builds things from
 * config and then registers database-defined content. Cooldowns flow through ThingPlayer: onLogin
 * loads them into session metadata and onQuit saves them. Things also convert to and from
 * "thing:key:amount" strings.
 */
package net.drasavel.bukkit.service.things;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.messaging.locale.LocaleService;
import net.drasavel.bukkit.service.player.session.AsyncSessionPreLoginEvent;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.bukkit.service.things.custom.ConsumableCustomThing;
import net.drasavel.bukkit.service.things.custom.CustomThing;
import net.drasavel.bukkit.service.things.custom.FoodCustomThing;
import net.drasavel.bukkit.service.things.types.IBlockThing;
import net.drasavel.bukkit.service.things.types.IConsumableThing;
import net.drasavel.bukkit.service.things.types.IDropThing;
import net.drasavel.bukkit.service.things.types.IInventoryThing;
import net.drasavel.bukkit.service.things.types.ISwapHandThing;
import net.drasavel.bukkit.service.things.types.IUsableThing;
import net.drasavel.bukkit.service.things.types.IWeaponThing;
import net.drasavel.bukkit.service.things.types.Thing;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.nbt.NBTCompoundWrapper;
import net.drasavel.core.api.PreventProfile;
import net.drasavel.core.api.RegexProfile;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.apache.commons.lang3.math.NumberUtils;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@PreventProfile(value = "v1_16.*", regex = true)
@RegexProfile("atlas.*")
@Service
public class ThingsService extends BukkitConfigurableService implements Listener {

    private final static Logger log = Logger.getLogger(ThingsService.class.getName());
    /**
     * Set from the game type in afterConfigReload, and stays null if no game type matches.
     * ThingPlayer and onLogin build their SQL with it.
     */
    public static String DELAY_TABLE;
    private static ThingsService instance;
    @Autowired
    private LocaleService localeService;
    @Autowired
    private ContentService contentService;
    /**
     * Maps thing key to thing; registering a second thing with the same key replaces the first.
     */
    private final HashMap<String, Thing> things = new HashMap<>();
    /**
     * Keys are lower-cased type names, so type lookups ignore case.
     */
    private final HashMap<String, Class<? extends CustomThing>> customThings = new HashMap<>();

    public static boolean isLoaded() {
        return instance != null;
    }

    @Override
    @PostConstruct
    public void afterConfigReload() {
        // Set before the early return below, so isLoaded reports true even when loading stops for
        // an unknown game type.
        instance = this;
        GameType gameType = GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME);
        if (gameType == null) {
            log.severe("Не найден GamerType для этого сервера " + ServerUtils.CURRENT_SERVER_NAME);
            return;
        }

        // A game type named "Survival" gives the table players_things_delay_survival.
        DELAY_TABLE = "players_things_delay_" + gameType.getName().toLowerCase();

        // Each row holds one comma-joined string of key#millis pairs for a player and is deleted
        // along with the referenced players row.
        SQL.getJooq().execute("CREATE TABLE IF NOT EXISTS `" + DELAY_TABLE + "` (" +
                "  `player_id` int(11) NOT NULL AUTO_INCREMENT," +
                "  `delay` text NOT NULL," +
                "  PRIMARY KEY (`player_id`), " +
                " FOREIGN KEY (`player_id`) REFERENCES `players`(`id`) ON DELETE CASCADE ON UPDATE CASCADE " +
                ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;");

        registerCustomThing("Basic", CustomThing.class);
        registerCustomThing("Food", FoodCustomThing.class);
        registerCustomThing("Consumable", ConsumableCustomThing.class);

        // Each thing loads on its own: a failure is logged with its key and message, and the
        // remaining things still load.
        getConfig().getKeys("things").forEach(key -> {
            try {
                String type = getConfig().getString("things." + key + ".type");
                if (type == null) {
                    // A missing type falls back to the "Basic" registration, which is CustomThing.
                    type = "basic";
                }

                ItemStack stack = getConfig().getItemStack("things." + key + ".item");
                if (stack == null) {
                    throw new NullPointerException("Incorrect item");
                }

                String nameKey = getConfig().getString("things." + key + ".name-key");
                // custom thing types are registered under lower-case names
                Class<? extends CustomThing> clazz = customThings.get(type.toLowerCase());
                if (clazz == null) {
                    throw new NullPointerException("Thing type `" + type + "` not found");
                }

                // Every registered class needs a public (key, item, name-key) constructor, or
                // reflection throws and this thing is skipped.
                CustomThing thing = clazz.getConstructor(String.class, ItemStack.class, String.class).newInstance(key, stack, nameKey);

                // Every entry under tags is copied as a string tag onto the thing.
                for (String tag : getConfig().getKeys("things." + key + ".tags")) {
                    String value = getConfig().getString("things." + key + ".tags." + tag);
                    thing.setTag(tag, value);
                }

                registerThing(thing);
            } catch (Exception e) {
                log.severe("Failed to load thing: " + key);
                log.severe("Error:  " + e.getMessage());
            }
        });
        // Runs last, after the singleton and things exist, so the ThingContent objects created
        // there find the service.
        loadContent();
    }

    public void loadContent() {
        // Each row becomes one ThingContent, and a row that fails to read is printed and skipped.
        for (Record record : SQL.getJooq().fetch("SELECT * FROM `content_things`")) {
            try {
                String key = record.get("key", String.class);
                String thingKey = record.get("thing_key", String.class);
                int count = record.get("count", int.class);

                contentService.registerContent(new ThingContent(key, thingKey, count));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void registerThing(Thing thing) {
        things.put(thing.getKey(), thing);
    }

    public void registerCustomThing(String name, Class<? extends CustomThing> clazz) {
        customThings.put(name.toLowerCase(), clazz);
    }

    public Class<? extends CustomThing> getCustomThingClass(String name) {
        return customThings.get(name.toLowerCase());
    }

    public <T> T getThing(Class<T> thingClass) {
        // Matching uses the exact runtime class, so the base type is rejected, subclasses of the
        // requested class don't match, and no match throws.
        if (thingClass.equals(Thing.class)) {
            throw new RuntimeException("нельзя указывать Thing.class");
        }
        return (T) things.values().stream().filter(module -> module.getClass().equals(thingClass)).findFirst().orElseThrow(() -> new RuntimeException("Thing `" + thingClass + "` не найден."));
    }

    public Thing getThing(String key) {
        return things.get(key);
    }

    public HashMap<String, Class<? extends CustomThing>> getCustomThings() {
        return customThings;
    }

    public Thing getThing(ItemStack stack) {
        if (stack == null) {
            return null;
        }

        // Items without a ThingKey string tag are ordinary items and yield null.
        NBTCompoundWrapper wrapper = NMS.getNBT().getTags(stack);
        String key = wrapper.getString("ThingKey");
        if (key != null) {
            return getThing(key);
        }
        return null;
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onLogin(AsyncSessionPreLoginEvent event) {
        Session session = event.getSession();

        Record record = SQL.getJooq().fetchOne("SELECT * FROM `" + DELAY_TABLE + "` WHERE player_id = ?", session.getId());
        // Players without a row get no metadata here, and ThingPlayer.get later creates an empty
        // instance for them.
        if (record != null) {
            HashMap<String, Long> map = new HashMap<>();

            // Parses the format ThingPlayer.save writes: "a#2000,b#3000" yields a→2000 and b→3000,
            // and entries not later than now are dropped.
            String[] s = record.get("delay", String.class).split(",");
            for (String pair : s) {
                String[] p = pair.split("#");
                long time = Long.parseLong(p[1]);
                if (time > System.currentTimeMillis()) {
                    map.put(p[0], Long.parseLong(p[1]));
                }
            }

            ThingPlayer thingPlayer = new ThingPlayer(session, map, true);
            session.setMetadata("thing-user", thingPlayer);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInteract(PlayerInteractEvent event) {
        if (event.hasItem()) {
            Thing thing = getThing(event.getItem());
            // onInteract runs for every action, and the left- or right-click handler then follows
            // by action type, so physical actions reach only onInteract.
            if (thing != null && thing instanceof IUsableThing) {
                ((IUsableThing) thing).onInteract(event.getItem(), event);

                if (event.getAction().equals(Action.LEFT_CLICK_AIR) || event.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
                    ((IUsableThing) thing).onLeftClick(event.getItem(), event);
                } else if (event.getAction().equals(Action.RIGHT_CLICK_AIR) || event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
                    ((IUsableThing) thing).onRightClick(event.getItem(), event);
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onItemConsume(PlayerItemConsumeEvent event) {
        Player player = event.getPlayer();
        Thing thing = getThing(event.getItem());
        if (thing != null && thing instanceof IConsumableThing) {
            ((IConsumableThing) thing).onItemConsume(event.getItem(), player, event);
            // Remembers the consumed stack so the food-level change that follows can be matched
            // back to this thing.
            Session.getSession(player).setMetadata("last-consumed-thing", event.getItem());
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        // A NoSuchMethodError from the server API calls below is swallowed, leaving the event
        // untouched.
        try {
            if (event.getEntity() instanceof Player) {
                // Only food gains count, so a drop or no change is ignored.
                if (event.getFoodLevel() > ((Player) event.getEntity()).getFoodLevel()) {
                    Session session = Session.getSession((Player) event.getEntity());
                    ItemStack stack = (ItemStack) session.getMetadata("last-consumed-thing");
                    // The remembered stack must still equal the main-hand item for the food change
                    // to be credited to the thing.
                    if (stack != null && stack.equals(session.getPlayer().getInventory().getItemInMainHand())) {
                        Thing thing = getThing(stack);
                        if (thing != null && thing instanceof IConsumableThing) {
                            // Cleared before the callback, so one consumption triggers
                            // onItemChangeFoodLevel at most once.
                            session.removeMetadata("last-consumed-thing");
                            ((IConsumableThing) thing).onItemChangeFoodLevel(stack, session.getPlayer(), event);
                        }
                    }
                }
            }
        } catch (NoSuchMethodError ignored) {
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onDrop(PlayerDropItemEvent event) {
        ItemStack item = event.getItemDrop().getItemStack();
        Thing thing = getThing(item);
        if (thing != null && thing instanceof IDropThing) {
            ((IDropThing) thing).onDrop(item, event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlace(BlockPlaceEvent event) {
        ItemStack item = event.getItemInHand();
        Thing thing = getThing(item);
        if (thing != null && thing instanceof IBlockThing) {
            ((IBlockThing) thing).onPlace(item, event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onClick(InventoryClickEvent event) {
        ItemStack item = event.getCurrentItem();
        Thing thing = getThing(item);
        if (thing != null && thing instanceof IInventoryThing) {
            ((IInventoryThing) thing).onInventoryClick(item, event);
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onSwap(PlayerSwapHandItemsEvent event) {
        // Each hand is checked separately, so a thing in either hand gets onSwap with its own
        // stack.
        ItemStack mainHandItem = event.getMainHandItem();
        Thing mainHandThing = getThing(mainHandItem);
        if (mainHandThing != null && mainHandThing instanceof ISwapHandThing) {
            ((ISwapHandThing) mainHandThing).onSwap(mainHandItem, event);
        }

        ItemStack offHandItem = event.getOffHandItem();
        Thing offHandThing = getThing(offHandItem);
        if (offHandThing != null && offHandThing instanceof ISwapHandThing) {
            ((ISwapHandThing) offHandThing).onSwap(offHandItem, event);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // The type check makes the Player cast below valid, and damage from any other entity is
        // not routed.
        if (event.getDamager().getType().equals(EntityType.PLAYER)) {
            Player player = (Player) event.getDamager();
            Thing thing = getThing(player.getInventory().getItemInMainHand());
            if (thing != null && thing instanceof IWeaponThing) {
                ((IWeaponThing) thing).onEntityDamage(player.getInventory().getItemInMainHand(), player, event);
            }
        }
    }

    @EventHandler
    public void onEntityInteract(PlayerInteractAtEntityEvent event) {
    }


    public String serializeThing(Thing thing, ItemStack stack) {
        // Key sword with a stack of 5 gives "thing:sword:5", which deserializeThing turns back
        // into a new stack of 5.
        String code = "thing:" + thing.getKey() + ":" + stack.getAmount();
        return code;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // If no cooldowns were loaded or set, get creates an empty, unloaded ThingPlayer, and its
        // save then writes nothing.
        ThingPlayer thingPlayer = ThingPlayer.get(Session.getSession(event.getPlayer()));
        thingPlayer.save();
    }

    public boolean isSerializedThing(String code) {
        return code.startsWith("thing:");
    }

    public ItemStack deserializeThing(String code) {
        if (isSerializedThing(code)) {
            // The prefix is optional, so "sword:3" and "thing:sword:3" resolve alike.
            code = code.replaceFirst("thing:", "");
        }

        String[] s = code.split(":");
        Thing thing = getThing(s[0]);
        if (thing == null) {
            return null;
        }

        // The count defaults to 1 when absent or not a number, so "thing:sword:x" gives one item.
        int count = 1;
        if (s.length > 1 && NumberUtils.isParsable(s[1])) {
            count = NumberUtils.toInt(s[1], 1);
        }

        ItemStack stack = thing.createItemStack(count);
        return stack;
    }

    public HashMap<String, Thing> getThings() {
        return things;
    }

    public void removeThing(String key) {
        this.things.remove(key);
        // Removes the thing from the config as well as from memory, and the config is saved at
        // once.
        getConfig().set("things." + key, null);
        getConfig().save();
    }

    public LocaleService getLocaleService() {
        return localeService;
    }

    public ContentService getContentService() {
        return contentService;
    }

    public static ThingsService getInstance() {
        return instance;
    }

}
