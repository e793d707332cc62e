/*
 * Runs a New Year gift event around one configured chest block. When the config enables it,
 * startup creates the per-server gift table and reads the nick lists, command lists and chest
 * location. It also turns the chest block into an ender chest with a countdown hologram and
 * schedules the reminder, hologram and firework tasks; otherwise the package is disabled. Once the
 * gift date has passed, a join or a click on the chest loads the player's gift row asynchronously,
 * tracking progress in session metadata. A later click then opens the gift GUI or reports that the
 * gift was already taken.
 */
package net.drasavel.bukkit.service.events.newyear.newyeargift;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.cliententity.ClientEntityService;
import net.drasavel.bukkit.api.holo.DefaultHolo;
import net.drasavel.bukkit.api.holo.Holo;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.utils.midiplayer.MidiPlayerService;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.FireworkUtils;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;
import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("newyear")
public class NewYearGiftService extends BukkitConfigurableService implements Listener {

    /**
     * Static handle assigned by onEnable, so it is null before the first enable and refers to the
     * most recently enabled instance afterwards.
     */
    private static NewYearGiftService instance;

    @Autowired
    private MidiPlayerService midiPlayerService;

    @Autowired
    private ClientEntityService clientEntityService;

    @Autowired
    private GuiService guiService;

    private boolean enabled;

    /**
     * The nick and command lists are only filled when the service is enabled; while disabled their
     * getters return null.
     */
    private List<String> moderNicks;

    private List<String> moderCommands;

    private List<String> goodmanCommands;

    private List<String> goodmanNicks;

    private List<String> playerCommands;

    private Location chestLocation;

    /**
     * Moment the gift unlocks; dateFinish compares the current clock against it.
     */
    private Calendar giftDate;

    private BukkitRunnable actionTimer;

    /**
     * Per-second task built from the chest location; cancelled in onDisable together with
     * actionTimer.
     */
    private GiftTimer holoTimer;

    private Holo holo;

    /**
     * Both firework tasks stay null when the date had not passed at enable time, because
     * firework() starts them only then, which is why onDisable checks for null.
     */
    private BukkitTask greenFireworkTimer;

    private BukkitTask blueFireworkTimer;

    @Override
    public String getConfigName() {
        return "ny-gift";
    }

    @Override
    public void afterConfigReload() {
        // Disabling first cancels the old tasks and unregisters the old hologram before onEnable
        // creates new ones; in the other order the old tasks would keep running untracked.
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        instance = this;
        // The {server} placeholder is replaced with the current server name, giving each server
        // its own gift table, tied to players through a cascading foreign key.
        SQL.getJooq().execute(("CREATE TABLE IF NOT EXISTS `player_new_year_gifts_{server}` (\n" +
                "  `id` int(20) NOT NULL AUTO_INCREMENT,\n" +
                "  `player_id` int(20) NOT NULL,\n" +
                "  PRIMARY KEY (`id`),\n" +
                "  FOREIGN KEY (`player_id`) REFERENCES `players` (`id`) ON DELETE CASCADE ON UPDATE CASCADE" +
                "  ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;").replace("{server}", ServerUtils.CURRENT_SERVER_NAME));
        // Defaults to false, in which case no timers, hologram or GUI are set up and onDisable has
        // nothing to cancel.
        this.enabled = getConfig().getOrSet("enabled", false);
        if (this.enabled) {
            this.moderNicks = getConfig().getOrSet( "reports-nicks", Collections.singletonList("test-reports"));
            this.moderCommands = getConfig().getOrSet("reports-net.drasavel.auction.commands", Collections.singletonList("test-reports-command"));
            this.goodmanNicks = getConfig().getOrSet( "goodman-nicks", Collections.singletonList("test-reports"));
            this.goodmanCommands = getConfig().getOrSet("goodman-net.drasavel.auction.commands", Collections.singletonList("test-reports-command"));
            this.playerCommands = getConfig().getOrSet("player-net.drasavel.auction.commands", Collections.singletonList("test-player-command"));
            // The location is kept in the config as a string and parsed back, with the default
            // from LocationUtils used when the key is absent.
            String loc = getConfig().getOrSet("chest-location", BukkitConfig.toString(LocationUtils.getDefaultLocation()));
            chestLocation = BukkitConfig.toLocation(loc);
            // Calendar months start at zero, so 0 is January and the date is midnight on the first
            // of January.
            this.giftDate = new GregorianCalendar(2020, 0, 1, 0 ,0);
            this.giftDate.setTime((this.giftDate.getTime()));

            guiService.registerGui("ny-gift-gui", IndividualGuiMenuNewYearGift::new);
            this.actionTimer = new BukkitRunnable() {
                @Override
                public void run() {
                    if (dateFinish()) {
                        // Reminds only players whose gift status has been looked up (the loading
                        // key exists, whatever its value) and who have no ny-gift mark, so those
                        // who already took theirs are skipped.
                        Session.getPlayers().stream().filter(player -> player.hasMetadata("ny-gift-loading")).filter(player -> !player.hasMetadata("ny-gift")).forEach(player -> {
                            PlayerUtils.sendActionBar(player.getPlayer(), Message.getTranslation("подарок_под_елкой", Session.getSession(player).getLang()));
                        });
                        // Each run launches a yellow ball firework straight up from the centre of
                        // the chest block.
                        FireworkUtils.launchFirework(NewYearGiftService.this.chestLocation.clone().add(0.5, 0.5, 0.5),
                                FireworkEffect.builder().flicker(false).withColor(Color.YELLOW)
                                        .with(FireworkEffect.Type.BALL).trail(true).build(), new Vector(0, 1, 0), 0);
                    }
                }
            };
            // Starts with no delay and repeats every 1200 ticks, one minute at Bukkit's 20 ticks
            // per second; before the gift date each run does nothing.
            this.actionTimer.runTaskTimer(LibsPlugin.getInstance(), 0L, 1200L);
            this.holo = createHolo(chestLocation);
            this.clientEntityService.registerClientEntity(this.holo);
            this.holoTimer = new GiftTimer(this.chestLocation);
            // Repeats every 20 ticks, about once a second, matching the seconds shown in the
            // countdown.
            this.holoTimer.runTaskTimer(LibsPlugin.getInstance(), 0L, 20L);
            // Called only here, so the fireworks start only if the date had already passed at
            // enable or config reload.
            firework();
        } else {
            BukkitUtils.disablePackage(this);
        }
    }

    @PreDestroy
    public void onDisable(){
       // The tasks and hologram are only created in the enabled branch, so this guard keeps cancel
       // calls off unset fields.
       if(this.enabled){
           this.actionTimer.cancel();
           this.clientEntityService.unregisterClientEntity(holo);
           this.holoTimer.cancel();
           if (this.greenFireworkTimer != null) {
               this.greenFireworkTimer.cancel();
               this.greenFireworkTimer = null;
           }
           if (this.blueFireworkTimer != null) {
               this.blueFireworkTimer.cancel();
               this.blueFireworkTimer = null;
           }
       }
    }

    private void firework(){
        if(dateFinish()) {
            Random random = new Random();
            // Each burst is offset from the chest by -19 to 19 blocks on x and z (the difference
            // of two draws in 0..19) and by 10, 12 or 14 blocks upward. Green starts at 0 and blue
            // at 4 with a shared period of 8 in seconds, so the colours alternate every four
            // seconds.
            this.greenFireworkTimer = Scheduler.timer(() -> FireworkUtils.playFirework(chestLocation.clone().
                    add(random.nextInt(20) - random.nextInt(20), 10 + random.nextInt(3) * 2, random.nextInt(20) - random.nextInt(20)), FireworkEffect.Type.BALL_LARGE, Color.GREEN, false, false), 0L, 8L, TimeUnit.SECONDS);
            this.blueFireworkTimer = Scheduler.timer(() -> FireworkUtils.playFirework(chestLocation.clone().
                    add(random.nextInt(20) - random.nextInt(20), 10 + random.nextInt(3) * 2, random.nextInt(20) - random.nextInt(20)), FireworkEffect.Type.BALL_LARGE, Color.BLUE, false, false), 4L, 8L, TimeUnit.SECONDS);
        }
    }
    List<String> getModerNicks() {
        return this.moderNicks;
    }

    List<String> getGoodManCommands() {
        return this.goodmanCommands;
    }

    List<String> getGoodManNicks() {
        return this.goodmanNicks;
    }
    List<String> getModerCommands() {
        return this.moderCommands;
    }

    List<String> getPlayerCommands(){
        return this.playerCommands;
    }

    Calendar getGiftDate(){
        return this.giftDate;
    }

    public Holo getHolo() {
        return this.holo;
    }


    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Before the gift date nothing is loaded, so the reminder timer and chest clicks find no
        // metadata for this player.
        if(dateFinish()) {
            loadGift(Session.getSession(event.getPlayer()));
        }
    }

    private void loadGift(Session session) {
        // Set before the async query so that a click arriving meanwhile sees the key and does not
        // start a second lookup. It goes back to false only after ny-gift is recorded, so a false
        // flag means the result is final.
        session.setMetadata("ny-gift-loading", true);
        AsyncScheduler.run(() -> {
            Record record = SQL.getJooq().fetchOne("SELECT * FROM `player_new_year_gifts_{server}` WHERE `player_id`=?".replace("{server}", ServerUtils.CURRENT_SERVER_NAME), session.getId());
            if (record != null) {
                session.setMetadata("ny-gift", true);
            } else {
                // No row means the gift is still unclaimed, so the player is told at once instead
                // of waiting for the one-minute reminder.
                PlayerUtils.sendActionBar(session.getPlayer(), Message.getTranslation("подарок_под_елкой", session.getLang()));
            }
            session.setMetadata("ny-gift-loading", false);
        });
    }

    /**
     * Formats the time left until the given calendar as DD:HH:MM:SS, padding values of nine or
     * less with a leading zero. For 1 day, 2 hours, 3 minutes and 45 seconds it gives 01:02:03:45,
     * and 120 days shows all three digits.
     */
    String getFormattedTime(Calendar futureCalendar) {
        Date futureDate = futureCalendar.getTime();
        Date currentDate = new Date(System.currentTimeMillis());
        Map<TimeUnit, Long> diffMap = computeDiff(currentDate, futureDate);
        String strDays;
        long days = diffMap.get(TimeUnit.DAYS);
        if(days <= 9L) strDays = "0"+days;
        else strDays = String.valueOf(days);
        String strHours;
        long hours = diffMap.get(TimeUnit.HOURS);
        if(hours <= 9L) strHours = "0"+hours;
        else strHours = String.valueOf(hours);
        String strMinutes;
        long minutes = diffMap.get(TimeUnit.MINUTES);
        if(minutes <= 9L) strMinutes = "0"+minutes;
        else strMinutes = String.valueOf(minutes);
        String strSec;
        long sec = diffMap.get(TimeUnit.SECONDS);
        if(sec <= 9L) strSec = "0"+sec;
        else strSec = String.valueOf(sec);

        return strDays + ":" + strHours + ":" + strMinutes + ":" + strSec;
    }

    /**
     * Splits the millisecond difference from largest unit to smallest. Reversing the enum order
     * gives DAYS, HOURS, MINUTES, SECONDS, MILLISECONDS, MICROSECONDS, NANOSECONDS, and each unit
     * takes what remains after the larger ones. For 90061000 ms the result is 1 day, 1 hour, 1
     * minute, 1 second and zeros below; a negative difference yields parts that are all zero or
     * negative, since conversion truncates toward zero.
     */
    private Map<TimeUnit, Long> computeDiff(Date date1, Date date2) {
        long diffInMillis = date2.getTime() - date1.getTime();
        List<TimeUnit> units = new ArrayList<TimeUnit>(EnumSet.allOf(TimeUnit.class));
        Collections.reverse(units);
        Map<TimeUnit,Long> result = new LinkedHashMap<TimeUnit,Long>();
        long millisRest = diffInMillis;
        for ( TimeUnit unit : units ) {
            long diff = unit.convert(millisRest,TimeUnit.MILLISECONDS);
            long diffInMillisForUnit = unit.toMillis(diff);
            millisRest = (millisRest - diffInMillisForUnit);
            result.put(unit,diff);
        }
        return result;
    }

    /**
     * True once no whole day, hour, minute or second remains, which covers any past date and also
     * the last sub-second before it; with 1500 ms left it gives 1 second and false, and with 500
     * ms left it gives true.
     */
    boolean dateFinish(){
        Date futureDate = getGiftDate().getTime();
        Date currentDate = new Date(System.currentTimeMillis());
        Map<TimeUnit, Long> diffMap = computeDiff(currentDate, futureDate);
        if(diffMap.get(TimeUnit.DAYS) <= 0L && diffMap.get(TimeUnit.HOURS) <= 0L && diffMap.get(TimeUnit.MINUTES) <= 0L && diffMap.get(TimeUnit.SECONDS) <= 0L)
            return true;
        return false;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e){
        // A click with no block, or on air, has no location to match against the chest.
        if(e.getClickedBlock() == null){
            return;
        }
        if(e.getClickedBlock().getType().equals(MaterialUtils.getMaterial("AIR"))){
            return;
        }
        Location loc =e.getClickedBlock().getLocation();
        Player p = e.getPlayer();
        if(loc.equals(chestLocation)){
            Session session = Session.getSession(p);
            // Cancelling stops the ender chest from opening its normal inventory on every click at
            // that spot.
            e.setCancelled(true);
            // The first click with no loading key starts the lookup. loadGift sets the key
            // synchronously, so the next check passes while the query still runs, and nothing is
            // shown until a later click.
            if(dateFinish() && !session.hasMetadata("ny-gift-loading")) loadGift(session);
            if(dateFinish() && session.hasMetadata("ny-gift-loading")) {
                boolean isDataLoading = (boolean) session.getMetadata("ny-gift-loading");
                if(!isDataLoading) {
                    // Players without the ny-gift mark get the gift GUI; those with it get a
                    // message instead.
                    if (!session.hasMetadata("ny-gift")) guiService.openGui(session, "ny-gift-gui");
                    else session.sendTranslation("вы_получили_подарок");
                }
            }
            else{
                // Reached only before the gift date, because after it the loading key is always
                // present by this point.
                session.sendTranslation("новый_год_еще_не_пришел");
            }
        }
    }

    /**
     * Updates the in-memory location and saves it to the config under the same key that onEnable
     * reads.
     */
    public void setChestLocation(Location chestLocation) {
        this.chestLocation = chestLocation;
        getConfig().set("chest-location", chestLocation);
        getConfig().save();
    }

    /**
     * Inserts the claim row off the main thread; loadGift finds this row on later lookups and sets
     * ny-gift for that player.
     */
    void saveGiftForSession(int sessionId){
        AsyncScheduler.run(()-> {
            SQL.getJooq().execute("INSERT INTO `player_new_year_gifts_{server}` (`player_id`) VALUES (?)".replace("{server}", ServerUtils.CURRENT_SERVER_NAME), sessionId);
        });
    }

    /**
     * Replaces whatever stands at the location with an ender chest unless it already is one. It
     * then places the countdown hologram at the floored centre of that block, shifted one block
     * down.
     */
    private Holo createHolo(Location loc) {
        if(loc.getBlock().getType() != MaterialUtils.getMaterial("ENDER_CHEST")) loc.getBlock().setType(MaterialUtils.getMaterial("ENDER_CHEST"));
        return new DefaultHolo(LocationUtils.floorCenterBlock(loc.clone()).add(0.0D, -1.0D, 0.0D),new Message("lang:время_до_нового_года"));
    }

    public MidiPlayerService getMidiPlayerService() {
        return midiPlayerService;
    }

    public ClientEntityService getClientEntityService() {
        return clientEntityService;
    }

    public GuiService getGuiService() {
        return guiService;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Location getChestLocation() {
        return chestLocation;
    }

    public BukkitRunnable getActionTimer() {
        return actionTimer;
    }

    public GiftTimer getHoloTimer() {
        return holoTimer;
    }

    public static NewYearGiftService getInstance() {
        return instance;
    }
}
