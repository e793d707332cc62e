/*
 * Tracks per-player cooldowns as absolute unlock times in epoch milliseconds, keyed by thing key,
 * with one instance kept in session metadata under "thing-user". ThingsService.onLogin builds it
 * from the saved row with wasLoaded true, and otherwise get creates an empty one. save writes
 * unexpired entries back as comma-joined "key#millis" pairs, or deletes the row once nothing is
 * left.
 */
package net.drasavel.bukkit.service.things;

import java.util.HashMap;
import java.util.Map;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.things.types.Thing;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.SQL;

public class ThingPlayer {

    /**
     * True only when a database row existed at login, so save knows a delete may be needed.
     */
    private final boolean wasLoaded;
    private final Session session;
    private final HashMap<String, Long> unlockTimes;

    public ThingPlayer(Session session, HashMap<String, Long> delay, boolean wasLoaded) {
        this.session = session;
        this.unlockTimes = delay;
        this.wasLoaded = wasLoaded;
    }

    public static ThingPlayer get(Session session) {
        ThingPlayer thingPlayer = (ThingPlayer) session.getMetadata("thing-user");
        if (thingPlayer == null) {
            thingPlayer = new ThingPlayer(session, new HashMap<>(), false);
            session.setMetadata("thing-user", thingPlayer);
        }
        return thingPlayer;
    }

    public Session getSession() {
        return session;
    }

    public HashMap<String, Long> getUnlockTimes() {
        return unlockTimes;
    }

    public long getUnlockTime(String key) {
        Long time = unlockTimes.get(key);
        // A missing key reads as 0, which is always in the past, so the thing counts as usable.
        return time == null ? 0 : time;
    }

    public boolean isAllowToUse(String key) {
        return System.currentTimeMillis() >= getUnlockTime(key);
    }

    public boolean isAllowToUse(Thing thing) {
        return isAllowToUse(thing.getKey());
    }

    public void setupDelay(String key, int delayTicks) {
        // Ticks convert at 50 ms each, so 20 ticks put the unlock 1000 ms from now.
        unlockTimes.put(key, System.currentTimeMillis() + delayTicks * 50);
    }

    public void setupDelay(Thing thing, int delayTicks) {
        setupDelay(thing.getKey(), delayTicks);
    }

    public void save() {
        HashMap<String, Long> filtered = new HashMap<>();
        for (Map.Entry<String, Long> entry : unlockTimes.entrySet()) {
            if (entry.getValue() > System.currentTimeMillis()) {
                filtered.put(entry.getKey(), entry.getValue());
            }
        }

        if (filtered.isEmpty()) {
            // A player who had no row and has no live delays causes no database write at all.
            if (wasLoaded) {
                SQL.getJooq().execute("DELETE FROM `" + ThingsService.DELAY_TABLE + "` WHERE player_id = ?", session.getId());
            }
        } else {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, Long> entry : filtered.entrySet()) {
                builder.append("," + entry.getKey() + "#" + entry.getValue());
            }

            // Drops the leading comma: entries a#2000 and b#3000 build ",a#2000,b#3000" and are
            // stored as "a#2000,b#3000".
            String delay = builder.toString().replaceFirst(",", "");
            AsyncScheduler.run(() -> SQL.getJooq().execute("INSERT INTO `" + ThingsService.DELAY_TABLE + "` (`player_id`, `delay`) VALUES (?,?) ON DUPLICATE KEY" +
                    " UPDATE `delay`=?", session.getId(), delay, delay));
        }
    }
}
