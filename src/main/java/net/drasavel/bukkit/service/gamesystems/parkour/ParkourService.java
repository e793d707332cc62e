/*
 * Loads parkour tracks from the config and gives each one a database id, keeps the loaded tracks
 * in a shared list, and drives runs from Bukkit events. Movement onto a track's start plate
 * begins, restarts or switches a run, stepping on the next point's block advances it, and falling
 * to or below the configured minimum Y sends the player back to a checkpoint. The other handlers
 * catch ways of moving that skip the course (flying, gliding, strong velocity, long teleports,
 * world changes, potions, damage-allowed regions). They cancel the event and return the player to
 * a checkpoint, but only for players with an active run. Per-player run state lives in session
 * metadata under "parkour_user".
 */
package net.drasavel.bukkit.service.gamesystems.parkour;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.cliententity.ClientEntityService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.api.region.FlagType;
import net.drasavel.bukkit.api.region.PlayerJoinRegionEvent;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.gamesystems.parkour.gui.IndividualGuiMenuParkour;
import net.drasavel.bukkit.service.utils.myevents.PlayerMoveOnBlockMyEvent;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.DisplayNameService;
import net.drasavel.core.api.RegexProfile;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.util.Vector;
import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@RegexProfile({"survival.*","skyblock.*", "hub.*", "parkour.*"})
@Service
public class ParkourService extends BukkitConfigurableService implements Listener {
    private static final Logger log = Logger.getLogger(ParkourService.class.getName());

    // Set on every config reload, so getInstance returns null until onInit has run.
    private static ParkourService instance;
    // Shared by name and plate lookups, the move handler, the admin command and the timer; it is
    // rebuilt on each reload and changed by createParkour and removeParkour.
    public final List<ParkourTrack> tracks = new LinkedList<>();

    @Autowired
    private GuiService guiService;
    @Autowired
    private DisplayNameService displayNameService;
    @Autowired
    private ClientEntityService clientEntityService;
    @Autowired
    private BukkitServerService serverService;

    private List<String> rewards;
    private int minY;

    // The GUI is registered before loading so the player command can open it. The timer refreshes
    // every track's top display every 5 minutes and reads the list as it stands at each tick.
    @PostConstruct
    public void onInit() {

        guiService.registerGui("parkours", IndividualGuiMenuParkour::new);
        Scheduler.timer(()->tracks.forEach(ParkourTrack::updateTopDisplay),5L, 5L, TimeUnit.MINUTES);
        afterConfigReload();
    }

    @Override
    public void afterConfigReload() {
        instance = this;
        // Old tracks are unregistered before the list is cleared, so a reload does not leave the
        // previous tracks' registrations behind.
        tracks.forEach(ParkourTrack::unregisterParkour);
        tracks.clear();
        BukkitConfig config = getConfig();
        config.getKeys("parkour-tracks").forEach(name-> {
            try {
                // A track whose id or config values fail to load is logged and skipped, and the
                // remaining tracks still load.
                int id = loadIdSync(name);
                ParkourTrack track = new ParkourTrack(id, name, config.getLocationList("parkour-tracks." + name + ".points"), config.getLocation("parkour-tracks." + name + ".top-loc"), config.getStringList("parkour-tracks." + name + ".rewards"));
                tracks.add(track);
            }
            catch(Exception e) {
                log.severe(String.format("Ошибка загрузки параметра %s", "parkour-tracks." + name));
                e.printStackTrace();
            }
        });
        // Falls back to 0 when the key is absent, so with the default only moves to Y 0 or lower
        // count as a fall.
        minY = config.getOrSet("min-y", 0).intValue();
        // A leading slash is stripped, so "/give {player} stone" becomes "give {player} stone";
        // entries without one are kept as they are.
        rewards = config.getOrSet("command-reward", Collections.singletonList("give {player} stone")).stream().map(s -> s.startsWith("/") ? s.substring(1) : s).collect(Collectors.toList());
        // An empty reward list stops the reload with an exception after the tracks have already
        // been loaded.
        if(rewards.isEmpty()) {
            throw new NoSuchElementException("нет ни одной награды в конфиге parkour.yml, параметр 'command-reward'");
        }
        log.info("Загружено " + tracks.size() + " паркур трасс");
    }

    public List<String> getRewards() {
        return rewards;
    }

    // Looks up the row for this track name on the current server and, if none exists, inserts one
    // and queries again, so the returned id always comes from the table.
    private int loadIdSync(String name) {
        Record record = SQL.getJooq().fetchOne("SELECT `id` FROM `parkour_tracks` \n" +
                "WHERE `name`=? AND `server_id`=? LIMIT 1", name, serverService.getServer(ServerUtils.CURRENT_SERVER_NAME).getId());
        if(record == null) {
            SQL.getJooq().execute("INSERT INTO `parkour_tracks`(`name`, `server_id`) \n" +
                    "VALUES (?,?)", name, serverService.getServer(ServerUtils.CURRENT_SERVER_NAME).getId());
            return loadIdSync(name);
        }
        else return record.get("id", int.class);
    }

    public List<ParkourTrack> getTracks() {
        return tracks;
    }

    // Returns null when the player has no run, which every caller checks before acting.
    public ParkourSession getParkour(Session session) {
        return (ParkourSession) session.getMetadata("parkour_user");
    }

    private void start(Session session, ParkourTrack track) {
        ParkourStartEvent parkourStartEvent = new ParkourStartEvent(session, track);
        Bukkit.getPluginManager().callEvent(parkourStartEvent);
        // Listeners can veto a run; when they do, no session metadata is set and the player stays
        // outside parkour.
        if(!parkourStartEvent.isCancelled()) {
            ParkourSession parkourSession = new ParkourSession(session, track);
            session.setMetadata("parkour_user", parkourSession);
            parkourSession.start();
        }
    }

    // The return value tells event handlers whether to cancel their event, so only players in a
    // run are blocked.
    public boolean checkPoint(Session session) {
        ParkourSession parkour = getParkour(session);
        if(parkour != null) {
            // Allowing the teleport first keeps onTeleport from intercepting the move back to the
            // checkpoint; both the checkpoint and the message are deferred instead of running
            // inside the current event.
            parkour.setAllowTeleport(true);
            Scheduler.run(parkour::checkpoint);
            Scheduler.later(() -> PlayerUtils.sendMessageDenyKey(session, "вас.кикнуто.на.чекпоинт"), 5L);
            return true;
        }
        return false;
    }

    // Matches by block, so any position inside the start plate's block finds the track; the first
    // match wins if two tracks share a block.
    private ParkourTrack getParkourByPlate(Location start) {
        return tracks.stream().filter(parkourTrack -> LocationUtils.isInOneBlock(parkourTrack.getStartLoc(), start)).findFirst().orElse(null);
    }
    @SuppressWarnings("deprecation")
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveOnBlockMyEvent event) {
        Session session = event.getSession();
        // A fall check by height alone; players who are not in a run continue to the plate logic
        // below.
        if(event.getTo().getY() <= minY) {
            ParkourSession parkour = getParkour(session);
            if(parkour != null) {
               Scheduler.run(parkour::checkpoint);
                return;
            }
        }

        Material type = event.getTo().getBlock().getType();
        // Only gold and iron pressure plates are checked, so start plates and points must use
        // these blocks.
        if(type.equals(MaterialUtils.getMaterial("GOLD_PLATE")) || type.equals(MaterialUtils.getMaterial("IRON_PLATE"))) {
            ParkourTrack track = getParkourByPlate(event.getTo());
            ParkourSession parkour = getParkour(session);
            if(track != null) {
                if(parkour != null ) {
                    // Stepping on your own track's start plate restarts the run; another track's
                    // plate ends the current run before the new one starts.
                    if(parkour.getTrack().equals(track)) {
                        parkour.reset();
                    }
                    else {
                        parkour.leave();
                        start(session, track);
                    }
                }
                else {
                    start(session, track);
                }
            }
            else if(parkour != null) {
                Point point = parkour.getPoint();
                if(LocationUtils.isInOneBlock(event.getTo(), point.getNext().getLoc())) {
                    parkour.nextPoint();
                }
            }
        }
        // Flying during a move counts like the flight toggle below and returns the player to the
        // checkpoint.
        if(event.getPlayer().isFlying()) {
            checkPoint(event.getSession());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Session session = Session.getSession(event.getPlayer());
        checkPoint(session);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onRegionJoin(PlayerJoinRegionEvent event) {
        Session session = Session.getSession(event.getPlayer());
     // Entering a region whose DAMAGE_PLAYER flag is exactly "allow" counts as leaving the course;
     // other values or a missing flag are ignored.
     String value = event.getRegion().getFlagValue(FlagType.DAMAGE_PLAYER);
        if(value != null && value.equals("allow")) {
            checkPoint(session);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onVelocity(PlayerVelocityEvent event) {
        Vector vector = event.getVelocity();
        // Each axis has its own limit; for example a push of x 0.8 exceeds 0.7233 and is cancelled
        // for a player in a run.
        if(
                Math.abs(vector.getX()) > 0.7233 ||
                        Math.abs(vector.getZ()) > 0.7233 ||
                        Math.abs(vector.getY()) > 0.425) {
            Session session = Session.getSession(event.getPlayer());
            event.setCancelled(checkPoint(session));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        // Teleports inside the same world of 2 blocks or less are let through; a 3-block jump or
        // any change of world is cancelled unless the run currently allows teleporting.
        if(!event.getTo().getWorld().equals(event.getFrom().getWorld())
                || event.getTo().distance(event.getFrom()) > 2) {
            Session session = Session.getSession(event.getPlayer());
            ParkourSession parkourSession = getParkour(session);
            if(parkourSession != null && !parkourSession.isAllowTeleport()) {
                event.setCancelled(checkPoint(session));
            }
        }
    }
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onToggleGlide(EntityToggleGlideEvent event) {
        // Only the start of gliding is handled, and only for players, which makes the cast safe.
        if(event.isGliding() && event.getEntity().getType().equals(EntityType.PLAYER)) {
            Session session = Session.getSession((Player) event.getEntity());
            event.setCancelled(checkPoint(session));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onToggleFly(PlayerToggleFlightEvent event) {
        // Stopping flight is allowed; only turning it on is cancelled.
        if(event.isFlying()) {
            Session session = Session.getSession(event.getPlayer());
            event.setCancelled(checkPoint(session));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemConsume(PlayerItemConsumeEvent event) {
        // Drinking a potion during a run is cancelled.
        if(event.getItem().getType().equals(MaterialUtils.getMaterial("POTION"))) {
            Session session = Session.getSession(event.getPlayer());
            event.setCancelled(checkPoint(session));
        }
    }

    public boolean isInParkour(Session session) {
        return getParkour(session) != null;
    }

    public ParkourTrack getParkourByName(String name) {
        return tracks.stream().filter(parkourTrack -> parkourTrack.getName().equals(name)).findFirst().orElse(null);
    }

    // The track is saved to the config with one point and the top location both at the given spot,
    // then gets a database id and joins the live list; it starts with no rewards.
    public ParkourTrack createParkour(String name, Location loc) {
        BukkitConfig config = getConfig();
        config.set("parkour-tracks." + name + ".points", Collections.singletonList(loc));
        config.set("parkour-tracks." + name + ".top-loc", loc);
        config.save();
        ParkourTrack track = new ParkourTrack(loadIdSync(name), name, Collections.singletonList(loc), loc, Collections.emptyList());
        tracks.add(track);
        return track;
    }

    // Unregisters the track, drops it from the live list and deletes its config section by setting
    // it to null.
    public void removeParkour(ParkourTrack track) {
        track.unregisterParkour();
        tracks.remove(track);
        getConfig().setAndSave("parkour-tracks." + track.getName(), null);
    }

    public GuiService getGuiService() {
        return guiService;
    }

    public DisplayNameService getDisplayNameService() {
        return displayNameService;
    }

    public ClientEntityService getClientEntityService() {
        return clientEntityService;
    }

    public BukkitServerService getServerService() {
        return serverService;
    }

    public int getMinY() {
        return minY;
    }

    public static ParkourService getInstance() {
        return instance;
    }
}
