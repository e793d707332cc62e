/*
 * Runs one player's attempt at a parkour track. start moves the player to adventure mode, adds
 * hot-bar items that send /parkour commands, starts the clock and reads the stored best time
 * through AsyncScheduler. nextPoint follows the chain of points that the track links together, and
 * the last point finishes the run: it compares the run with the best time, runs a random reward
 * command, writes the result and calls quit. quit restores the hot bar and the game mode and fires
 * ParkourEndEvent. The record is read asynchronously, so a finish that comes before the read ends
 * waits in pendingFinish and is replayed once the record arrives.
 */
package net.drasavel.bukkit.service.gamesystems.parkour;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.hotitem.HotBar;
import net.drasavel.bukkit.service.player.hotitem.HotItem;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.bukkit.service.utils.myevents.SessionInteractMyEvent;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Sound;
import org.bukkit.potion.PotionEffectType;
import org.jooq.Record;

public class ParkourSession  {

    /**
     * One generator shared by every session, used only to pick a reward command.
     */
    private static final Random random = new Random();

    private final Session session;
    private final ParkourTrack track;
    private Point point;
    /**
     * Epoch milliseconds at which the current attempt's timer began; reset sets it again.
     */
    private long start;
    /**
     * Best time in milliseconds, or -1 when the player has no stored row for this track. It means
     * nothing until recordLoaded is true.
     */
    private long record;
    private boolean recordLoaded = false;
    /**
     * -1 means no finish is waiting; any other value is the run time that nextPoint measured
     * before the record loaded. quit clears it, so a record that arrives after quit does not
     * replay a finish.
     */
    private long pendingFinish = -1;
    /**
     * The items this session added, so that quit removes exactly these and no others from the
     * shared hot bar.
     */
    private final List<HotItem> hotItems = new ArrayList<>();
    /**
     * True only while checkpoint performs its own teleport, so isAllowTeleport can tell that
     * teleport apart from others.
     */
    private boolean allowTeleport = false;
    /**
     * The game mode to restore in quit. It stays null when the player was already in adventure
     * mode, and then quit leaves the mode alone.
     */
    private GameMode oldGameMode;



    /**
     * The attempt begins at the track's first point, which updatePoints types as START whenever
     * the track has more than one point.
     */
    ParkourSession(Session session, ParkourTrack track) {
        this.session = session;
        this.track = track;
        this.point = track.getPoints().get(0);
    }

    public void start() {
        initSecure();
        initMainItem();
        howToBackPoint();
        // The clock starts before the record query, so any database delay is not added to the run
        // time.
        start = System.currentTimeMillis();
        session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ENTITY_BLAZE_HURT, 1f, 1f);
        session.getPlayer().getActivePotionEffects().forEach(potionEffect -> session.getPlayer().removePotionEffect(potionEffect.getType()));
        session.getPlayer().setWalkSpeed(0.2f);
        // The query runs through AsyncScheduler, while record, recordLoaded and pendingFinish are
        // set inside the Scheduler.run callback and not on the thread that ran the query.
        AsyncScheduler.run(() -> {
            Record result = SQL.getJooq().fetchOne("SELECT `record` FROM `player_parkour_records` \n" +
                    "WHERE `player_id`=? AND `track_id`=? LIMIT 1", session.getId(), track.getId());
            Scheduler.run(() -> {
                if (result == null) {
                    record = -1L;
                } else {
                    record = result.get("record", long.class);
                }
                recordLoaded = true;
                // The player already reached the finish while the record was loading, so the run
                // finishes with the saved time and the start message is skipped.
                if (pendingFinish != -1) {
                    finish(pendingFinish);
                } else {
                    initMessage();
                }
            });
        });
    }

    /**
     * Slot 0 always gets the checkpoint stick, which is then selected. On hub servers slots 1 and
     * 2 also get restart and exit items, and any item already in those slots is hidden first; quit
     * shows those items again.
     */
    private void initMainItem() {
        HotBar hotBar = session.getHotBar();
        HotItem checkpoint = hotBar.addItem(MaterialUtils.getMaterial("STICK"), "main.вернуться.на.чекпоинт",
                0,
                this::revertCheckPoint
        ).setTranslate(true);
        hotItems.add(checkpoint);
        checkpoint.selectHotBar();
        if (GameType.HUB.has(ServerUtils.CURRENT_SERVER_NAME)) {
            if (hotBar.getBySlot(1) != null) {
                hotBar.getBySlot(1).hide();
            }
            HotItem restart = hotBar.addItem(MaterialUtils.getMaterial("GOLD_PLATE"), "main.вернуться.в.начало",
                    1,
                    this::restartParkour
            ).setTranslate(true);
            hotItems.add(restart);

            if (hotBar.getBySlot(2) != null) {
                hotBar.getBySlot(2).hide();
            }
            HotItem exit = hotBar.addItem(MaterialUtils.getMaterial("IRON_DOOR"), "main.паркур.покинуть",
                    2,
                    this::exitParkour
            ).setTranslate(true);
            hotItems.add(exit);
        }
    }

    /**
     * Each handler reacts only to a right click and sends a /parkour command as the player, so the
     * command handler does the work.
     */
    private void revertCheckPoint(SessionInteractMyEvent event) {
        if (event.isRight()) {
            event.getSession().getPlayer().chat("/parkour check");
        }
    }

    private void restartParkour(SessionInteractMyEvent event) {
        if (event.isRight()) {
            event.getSession().getPlayer().chat("/parkour restart");
        }
    }

    private void exitParkour(SessionInteractMyEvent event) {
        if (event.isRight()) {
            event.getSession().getPlayer().chat("/parkour leave");
        }
    }

    private void initMessage() {
        // -1 marks a player with no stored time, who gets the plain start message.
        if (record == -1) {
            session.sendTranslation("parkour_start", "%name%", track.getName());
        } else {
            session.sendTranslation("parkour_start_рекорд_есть", "%name%", track.getName(), "{record}", getTimeDisplay(record));
        }
    }

    /**
     * Flight is turned off unless the player is in creative mode, jump boost is removed, and the
     * game mode is forced to adventure after the old one is remembered.
     */
    private void initSecure() {
        if (!session.getPlayer().getGameMode().equals(GameMode.CREATIVE)) {
            session.getPlayer().setAllowFlight(false);
        }
        session.getPlayer().removePotionEffect(PotionEffectType.JUMP);

        if (!session.getPlayer().getGameMode().equals(GameMode.ADVENTURE)) {
            oldGameMode = session.getPlayer().getGameMode();
            session.getPlayer().setGameMode(GameMode.ADVENTURE);
        }
    }

    /**
     * Moves on one point. If the new point has a successor it is an intermediate checkpoint;
     * otherwise it is the last point. Example with points S, C, F: from S the new point C still
     * has F after it, so a checkpoint message is sent; from C the new point F has nothing after
     * it, so the run ends.
     */
    void nextPoint() {
        point = point.getNext();
        if (point.getNext() != null) {
            session.sendTranslation("parkour_take_checkpoint", "{time}", getTimeDisplay());
            howToBackPoint();
            session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ENTITY_CHICKEN_EGG, 1f, 1f);
        } else {
            // The time is fixed here and not when the record finishes loading, so waiting never
            // lengthens the run.
            long time = System.currentTimeMillis() - start;
            // The finish waits for the stored best time when it has not been read yet.
            if (!recordLoaded) {
                pendingFinish = time;
            } else {
                finish(time);
            }
        }
    }

    /**
     * A new record means there was no earlier time or the new time is strictly faster. A tie is
     * not a record: with record 30000 and time 30000 the "not beaten" message and the fail sound
     * are used.
     */
    private void finish(long time) {
        if (record != -1 && time >= record) {
            session.sendTranslation("паркур.рекорд.не.побит", "{name}", track.getName(), "{time}", getTimeDisplay(time), "{record}", getTimeDisplay(record));
            PlayerUtils.sendSoundFail(session.getPlayer());
        } else {
            session.sendTranslation("паркур.новый.рекорд", "{name}", track.getName(), "{record}", getTimeDisplay(time));
            PlayerUtils.sendSoundSuccess(session.getPlayer());
        }
        // The track's own reward list replaces the global one when it is not empty. One command is
        // picked at random, {player} is replaced with the player's name, and the console runs it.
        // An empty list makes nextInt throw.
        List<String> rewards = ParkourService.getInstance().getRewards();
        if (!track.getLocalRewards().isEmpty()) {
            rewards = track.getLocalRewards();
        }
        String command = rewards.get(random.nextInt(rewards.size()));
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("{player}", session.getPlayer().getName()));

        // With no stored row a new one is inserted. Otherwise the row is updated with the smaller
        // of the two times, so a slower run keeps the old best and only refreshes last_game.
        if (record == -1) {
            AsyncScheduler.run(() -> {
                SQL.getJooq().execute("INSERT INTO `player_parkour_records`(`player_id`, `track_id`, `record`, `last_game`) \n" +
                        "VALUES (?,?,?,?)", session.getId(), track.getId(), time, new Timestamp(System.currentTimeMillis()));
            });
        } else {
            AsyncScheduler.run(() -> {
                SQL.getJooq().execute("UPDATE `player_parkour_records` \n" +
                        "SET `record`=?, `last_game`=? \n" +
                        "WHERE `player_id`=? AND `track_id`=?", Math.min(record, time), new Timestamp(System.currentTimeMillis()), session.getId(), track.getId());
            });
        }
        // quit runs straight away and does not wait for the queued database write.
        quit();
    }

    /**
     * Shows the translated hint on the action bar. It is sent at start, at each new checkpoint and
     * on reset.
     */
    private void howToBackPoint() {
        PlayerUtils.sendActionBar(session, Message.getTranslation("action.паркур.начало", session.getLang()), 4);
    }

    /**
     * Returns the player to the current point. Flying is switched off first, and allowTeleport is
     * raised only around the teleport call.
     */
    void checkpoint() {
        allowTeleport = true;
        if (session.getPlayer().getAllowFlight()) {
            session.getPlayer().setFlying(false);
            session.getPlayer().setAllowFlight(false);
        }
        PlayerUtils.teleportIgnoreLook(session.getPlayer(), point.getLoc());
        allowTeleport = false;
        session.getPlayer().playSound(session.getPlayer().getLocation(), BukkitUtils.getSound("ENTITY_ENDERMEN_TELEPORT"), 1f, 1f);
        // Standing at START means no checkpoint has been reached yet, so going back to it restarts
        // the attempt and the timer.
        if (point.getType().equals(PointType.START)) {
            reset();
        } else {
            session.sendTranslation("parkour_game_time", "{time}", getTimeDisplay());
        }
    }

    /**
     * Returns to the first point and restarts the clock. The loaded record and any pending finish
     * are left as they are.
     */
    public void reset() {
        point = track.getPoints().get(0);
        session.sendTranslation("parkour.заново");
        howToBackPoint();
        start = System.currentTimeMillis();
    }

    private String getTimeDisplay() {
        return getTimeDisplay(System.currentTimeMillis() - start);
    }
    /**
     * Formats a duration in milliseconds in the player's language. The overload with no arguments
     * formats the time elapsed since start.
     */
    private String getTimeDisplay(long millisec) {
        return TimeUtils.displayMillisec(millisec, session.getLang());
    }

    /**
     * Ends the session without sending a message; leave adds the exit message. It clears the
     * pending finish and the parkour_user metadata, removes this session's items, shows slots 1
     * and 2 again, restores the game mode and fires ParkourEndEvent.
     */
    public void quit() {
        pendingFinish = -1;
        session.removeMetadata("parkour_user");
        HotBar hotBar = session.getHotBar();
        for (HotItem hotItem : hotItems) {
            hotBar.removeHotItem(hotItem);
        }
        // Once this session's own items are removed, whatever is left in slots 1 and 2 is what
        // initMainItem hid, so it is shown again.
        if (hotBar.getBySlot(1) != null) {
            hotBar.getBySlot(1).show();
        }
        if (hotBar.getBySlot(2) != null) {
            hotBar.getBySlot(2).show();
        }
        if (oldGameMode != null) {
            session.getPlayer().setGameMode(oldGameMode);
        }
        ParkourEndEvent parkourEndEvent = new ParkourEndEvent(session, track);
        Bukkit.getPluginManager().callEvent(parkourEndEvent);
    }

    public void leave() {
        quit();
        session.sendTranslation("parkour_exit", "%name%", track.getName());
    }

    public Point getPoint() {
        return point;
    }

    boolean isAllowTeleport() {
        return allowTeleport;
    }

    void setAllowTeleport(boolean allowTeleport) {
        this.allowTeleport = allowTeleport;
    }



    public ParkourTrack getTrack() {
        return track;
    }
}
