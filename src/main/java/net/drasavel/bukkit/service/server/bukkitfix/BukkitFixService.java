/*
 * Gathers many small server corrections in one Spring service that is also a Bukkit listener.
 * onInit runs after injection: it stores the static instance, registers the helper listeners and
 * packet adapters, and then calls afterConfigReload. afterConfigReload reads the piston deny list
 * and the vehicle flag, turns timings on, removes operator status and sets the advancement game
 * rule on loaded worlds. The other handlers each correct one behaviour on their own. Some of them
 * share per-player Session metadata: click timestamps for spam filtering, and a pair of keys
 * linking inventory clicks with window closes.
 */
package net.drasavel.bukkit.service.server.bukkitfix;

import co.aikar.timings.Timings;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.api.player.chunk.PlayerChunkService;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.bukkit.util.chatcomponent.ChatComponent;
import net.drasavel.bukkit.util.chatcomponent.Hover;
import net.drasavel.core.api.Config;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.world.WorldInitEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BukkitFixService extends ConfigurableService implements Listener {
    private static final Logger log = Logger.getLogger(BukkitFixService.class.getName());
    /**
     * Set in onInit and returned by getInstance; it stays null until the container has run onInit.
     */
    private static BukkitFixService instance;

    private List<String> denyPushPistonIds;
    @Autowired
    private PlayerChunkService playerChunkService;
    @Autowired
    private BukkitFixNMS bukkitFixNMS;


    /**
     * Read from vehicle-dupe-kostil on each reload and exposed through isVehicleDupeKostil; the
     * ChestedVehicleDupeFix registered in onInit is handed this service.
     */
    private boolean vehicleDupeKostil = false;

    @PostConstruct
    public void onInit() {
        instance = this;

        BukkitUtils.registerEvents(new CancelEmptyPacket());
        BukkitUtils.registerEvents(new ClearMemoryEvents());
        BukkitUtils.registerEvents(new JoinChangeWorldEvents());
        BukkitUtils.registerPacketAdapter(new ListenerPacketLowest(LibsPlugin.getInstance()));
        BukkitUtils.registerPacketAdapter(new ListenerPacketTextLength(LibsPlugin.getInstance()));
        BukkitUtils.registerPacketAdapter(new ListenerPacketLowestClient(LibsPlugin.getInstance()));
        BukkitUtils.registerPacketAdapter(new ListenerPacketBadItem(LibsPlugin.getInstance()));
        BukkitUtils.registerPacketAdapter(new ListenerItemTwitchOnUse(LibsPlugin.getInstance()));
        BukkitUtils.registerEvents(new ListenerItemTwitchOnUse.Events());
        BukkitUtils.registerPacketAdapter(new ListenerPacketTeamClientErrorFix(LibsPlugin.getInstance()));
        BukkitUtils.registerPacketAdapter(new FixRotateStairsHeadArmorStand1_8());
        BukkitUtils.registerEvents(new ChestedVehicleDupeFix(this));

        Bukkit.getCommandMap().getKnownCommands().remove("download");
        BukkitUtils.registerEvents(new AntiPortalTrap(playerChunkService));
        // Runs the same steps used on every config reload, so start-up and reload share one path.
        afterConfigReload();
    }

    @Override
    public void afterConfigReload() {
        Config config = getConfig();
        // Entries are compared with block.getType().name() and the numeric id in both piston handlers.
        config.setIfNotExist("deny-push-piston-ids", Arrays.asList(171, 66, 27, 28, 157));
        config.setDescription("deny-push-piston-ids - какие блоки запретить двигать поршню");
        denyPushPistonIds = config.getStringList("deny-push-piston-ids");

        vehicleDupeKostil = config.getOrSet("vehicle-dupe-kostil", false);

        // Five seconds after each reload, normal and verbose timings are switched on if they are
        // off, and the collected data is reset.
        Scheduler.later(() -> {
            if (!Timings.isTimingsEnabled()) {
                log.info("Тайминги отлючены, включаем.");
                Timings.setTimingsEnabled(true);
            }
            if (!Timings.isVerboseTimingsEnabled()) {
                log.info("Тайминги Verbose отлючены, включаем.");
                Timings.setVerboseTimingsEnabled(true);
            }
            Timings.reset();
        }, 5, TimeUnit.SECONDS);
        // Every reload strips operator status from every player listed as an operator.
        Bukkit.getOperators().forEach(offlinePlayer -> offlinePlayer.setOp(false));
        // Covers worlds that are already loaded; worlds loaded later get the same rule through the
        // WorldInit and WorldLoad handlers.
        Bukkit.getWorlds().forEach(this::fixGameRule);

    }


    @EventHandler(priority = EventPriority.LOWEST)
    public void onLOWEST(PlayerTeleportEvent event) {
        // Swaps in copies of both locations before other handlers run, so later changes land on
        // the clones rather than the Location objects the event started with.
        event.setTo(event.getTo().clone());
        event.setFrom(event.getFrom().clone());
    }

    @EventHandler
    public void on(WorldInitEvent event) {
        fixGameRule(event.getWorld());
    }

    @EventHandler
    public void on(WorldLoadEvent event) {
        fixGameRule(event.getWorld());
    }


    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        // Cancels damage dealt by an exploding firework at the lowest priority, ahead of other
        // listeners.
        if (event.getCause().equals(EntityDamageEvent.DamageCause.ENTITY_EXPLOSION) && event.getDamager().getType().equals(EntityType.FIREWORK)) {
            event.setCancelled(true);
        }
    }

    private void fixGameRule(World world) {
        world.setGameRuleValue("announceAdvancements", "false");
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void on(PlayerKickEvent event) {
        // Only kicks whose reason exactly matches one of these three spam texts are cancelled; all
        // other kicks go through.
        if (event.getReason().equals("disconnect.spam") || event.getReason().equals("Kicked for spamming")
                || event.getReason().equals("Исключён за спам")) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void on(PlayerItemConsumeEvent event) {
        ItemStack item = event.getItem();
        // Eating from a stack of more than one soup or stew leaves the stack one smaller plus a
        // bowl. For example, eating from a stack of 3 sets the replacement to that stack with
        // amount 2 and adds one bowl to the inventory.
        if (item.getAmount() > 1 && (item.getType().equals(MaterialUtils.getMaterial("BEETROOT_SOUP")) ||
                item.getType().equals(MaterialUtils.getMaterial("RABBIT_STEW")) ||
                item.getType().equals(MaterialUtils.getMaterial("MUSHROOM_SOUP")))) {
            item.setAmount(item.getAmount() - 1);
            event.setReplacement(item);
            event.getPlayer().getInventory().addItem(new ItemStack(MaterialUtils.getMaterial("BOWL")));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void on(PlayerFishEvent event) {
        if (event.getState().equals(PlayerFishEvent.State.CAUGHT_ENTITY)) {
            effectHook(event.getPlayer(), event.getCaught(), event.getHook());
        }
    }


    /**
     * Pulls the caught entity slightly toward the player. The hook-to-player vector is normalised
     * and scaled to length 0.015, so a player 10 blocks east of the hook adds (0.015, 0, 0) to the
     * entity's velocity.
     */
    private void effectHook(Player player, Entity hooked, FishHook hook) {
        Location loc = player.getLocation();
        Location hookLoc = hook.getLocation();
        Vector hookVector = new Vector(loc.getX() - hookLoc.getX(), loc.getY() - hookLoc.getY(), loc.getZ() - hookLoc.getZ());
        hookVector.normalize().multiply(0.015D);
        hooked.setVelocity(hooked.getVelocity().add(hookVector));
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void on(PlayerTeleportEvent event) {
        // Events lacking either location are skipped, since fixNan is given both of them.
        if (event.getFrom() == null || event.getTo() == null) return;
        event.setTo(LocationUtils.fixNan(event.getTo()));
        event.setFrom(LocationUtils.fixNan(event.getFrom()));
    }

    @EventHandler
    public void on(PlayerQuitEvent event) {
        // A quitting player is taken out of any vehicle.
        event.getPlayer().leaveVehicle();
    }


    /**
     * Filters click spam by timing. Every interaction stamps clickSpamSpoof-last. From the second
     * interaction on, a main-hand use of a block or item that is not already cancelled appends its
     * gap since the previous stamp to clickSpamSpoof-list.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onRightClick(PlayerInteractEvent event) {
        Session session = Session.getSession(event.getPlayer());
        if (session == null) return;
        if (!event.isCancelled() && session.hasMetadata("clickSpamSpoof-last")
                && event.getHand() == EquipmentSlot.HAND
                && (event.hasBlock() || event.hasItem())) {
            long last = System.currentTimeMillis() - session.getMetadata("clickSpamSpoof-last", Long.class);
            /* Если среди последних интервалов больше 5 короче 5 мс */
            ArrayList<Long> list = (ArrayList<Long>) session.getMetadata("clickSpamSpoof-list");
            // Trims the list to 10 before appending, so at most 11 gaps are kept.
            while (list.size() > 10) {
                list.remove(0);
            }
            list.add(last);

            // More than 5 gaps under 5 ms cancels the event. Seven clicks 2 ms apart give six such
            // gaps, so the seventh click is cancelled.
            if (list.stream().filter(i -> i < 5).count() > 5) {
                event.setCancelled(true);
            }
        }
        // The stamp is updated even for skipped or cancelled events, so each gap is measured from
        // the latest interaction.
        session.setMetadata("clickSpamSpoof-last", System.currentTimeMillis());
        // The list is created alongside the first stamp, so a later event finds both keys.
        if (!session.hasMetadata("clickSpamSpoof-list")) {
            ArrayList list = Lists.newArrayList();
            list.ensureCapacity(10);
            session.setMetadata("clickSpamSpoof-list", list);
        }

    }


    @EventHandler
    public void onBlockPistonExtendEvent(BlockPistonExtendEvent event) {
        // Cancels the push when any moved block's type is on the deny list.
        if (event.getBlocks().stream().anyMatch(block -> isDenyPushPiston(block.getType()))) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onBlockPistonRetractEvent(BlockPistonRetractEvent event) {
        // Retractions are checked against the same list as extensions.
        if (event.getBlocks().stream().anyMatch(block -> isDenyPushPiston(block.getType()))) {
            event.setCancelled(true);
        }
    }

    /**
     * Matches the material name first, then its numeric id as text; for example, an entry 171
     * matches a material whose getId() returns 171. If getId throws IllegalArgumentException, the
     * type counts as allowed.
     */
    private boolean isDenyPushPiston(Material type) {
        if (denyPushPistonIds.contains(type.name())) return true;
        try {
            return denyPushPistonIds.contains(String.valueOf(type.getId()));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Hides, from the given player, every player whose session carries vanish metadata; this is
     * called for each joining player.
     */
    private void setVanish(Player player) {
        Session.getSessions().stream()
                .filter(session -> session.hasMetadata("vanish"))
                .map(Session::getPlayer)
                .forEach(vanished -> player.hidePlayer(LibsPlugin.getInstance(), vanished));
    }

    @EventHandler
    public void on(PlayerLoginEvent event) {
        Player player = event.getPlayer();
        player.setWalkSpeed(0.2f);
        player.setFlySpeed(0.1f);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onMONITOR(PlayerJoinEvent event) {
        event.setJoinMessage(null);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onMONITOR(PlayerQuitEvent event) {
        event.setQuitMessage(null);
    }

    @EventHandler
    public void onPlayerJoinEvent(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        Scheduler.run(() -> bukkitFixNMS.replaceEntityTrackerWeakHashMap(event.getPlayer()));
        // Game mode depends on the server name. Outside servers whose name contains creative,
        // creative or spectator players without drasavel.libs.command.gm get a translated notice
        // and are set to survival. On creative servers, anyone not in creative is switched to it.
        if (!ServerUtils.CURRENT_SERVER_NAME.contains("creative")) {
            if ((player.getGameMode().equals(GameMode.CREATIVE) || player.getGameMode().equals(GameMode.SPECTATOR)) &&
                    !player.hasPermission("drasavel.libs.command.gm")) {
                player.sendMessage(Message.getTranslation("нет_прав_отменен", Session.getSession(player).getLang(), "%goods%", "gamemode"));
                player.setGameMode(GameMode.SURVIVAL);
            }
        } else if (!player.getGameMode().equals(GameMode.CREATIVE)) {
            player.setGameMode(GameMode.CREATIVE);
        }
        setVanish(event.getPlayer());
    }


    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void on(EntityDamageByEntityEvent event) {
        if (event.getFinalDamage() == 0 && event.getDamager() != null && event.getEntity() != null &&
                event.getEntity() instanceof Player && event.getDamager() instanceof Projectile) {
            // A projectile hit on a player that would deal zero damage gets base damage 0.01, so
            // the event carries a nonzero amount.
            event.setDamage(EntityDamageEvent.DamageModifier.BASE, 0.01);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerDeathEvent(PlayerDeathEvent event) {
        event.setDeathMessage(null);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void on(InventoryClickEvent event) {
        Session session = Session.getSession((Player) event.getWhoClicked());
        if (event.getView().getTopInventory().equals(event.getClickedInventory())
                && event.getClick() != null && (event.getClick().isShiftClick() || event.getClick().isKeyboardClick())) {
            session.setMetadata("lastInventoryClickFix", event);
        }
    }

    @EventHandler
    public void on(InventoryOpenEvent event) {
        Session session = Session.getSession((Player) event.getPlayer());
        // Opening a window drops any CLOSE_WINDOW value left from earlier, so an old close cannot
        // trigger a resync.
        session.removeMetadata("CLOSE_WINDOW");
    }

    @EventHandler
    public void on(InventoryCloseEvent event) {
        Session session = Session.getSession((Player) event.getPlayer());
        // A close that happens while such a click is still being handled records the top inventory
        // under CLOSE_WINDOW.
        if (session.hasMetadata("lastInventoryClickFix")) {
            session.setMetadata("CLOSE_WINDOW", event.getPlayer().getOpenInventory().getTopInventory());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onMONITOR(InventoryClickEvent event) {
        Session session = Session.getSession((Player) event.getWhoClicked());
        session.removeMetadata("lastInventoryClickFix");
        // removeMetadata hands back the stored value. If a close was recorded during this click,
        // the player's inventory is resynced through Scheduler.run.
        Inventory inventory = (Inventory) session.removeMetadata("CLOSE_WINDOW");
        if (inventory != null) {
            Scheduler.run(() -> ((Player) event.getWhoClicked()).updateInventory());
        }
    }

    @EventHandler
    public void onPlayerInteractEntityEvent(PlayerInteractEntityEvent event) {
        printAnimalData(event);
    }

    private void printAnimalData(PlayerInteractEntityEvent event) {
        ItemStack item = event.getPlayer().getItemInHand();
        // Right-clicking an entity with a stick while holding drasavel.libs.duraentity cancels the
        // interaction. It then prints the entity's name, id, type and location, followed by its
        // class name with the full name shown on hover.
        if (item != null && item.getType().equals(MaterialUtils.getMaterial("STICK"))) {
            if (event.getPlayer().hasPermission("drasavel.libs.duraentity")) {
                event.setCancelled(true);
                String message = "";
                Entity entity = event.getRightClicked();
                message += "§e" + entity.getName() + "\n";
                message += "  §7Id: " + entity.getEntityId() + "\n";
                message += "  §7Type: " + entity.getType().name() + "\n";
                message += "  §7Location: " + BukkitConfig.toString(entity.getLocation()) + ";";
                event.getPlayer().sendMessage(message);

                new ChatComponent().addText("   §7Class: ").addText("§7" + entity.getClass().getSimpleName(), Hover.show_text, entity.getClass().getName()).send(event.getPlayer());

            }
        }
    }

    public List<String> getDenyPushPistonIds() {
        return denyPushPistonIds;
    }

    public PlayerChunkService getPlayerChunkService() {
        return playerChunkService;
    }

    public BukkitFixNMS getBukkitFixNMS() {
        return bukkitFixNMS;
    }

    public static BukkitFixService getInstance() {
        return instance;
    }

    public boolean isVehicleDupeKostil() {
        return vehicleDupeKostil;
    }


}
