/*
 * Holds one player's streak day (current) and the moment the next reward unlocks (next, epoch
 * millis). Every mutator ends in save, which writes both to the existing player_dailyrewards row
 * on the AsyncScheduler.
 */
package net.drasavel.bukkit.service.marketing.dailyreward;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.SQL;

import org.apache.commons.lang.time.DateUtils;

@AllArgsConstructor
@Data
public class DailyPlayer {

    private Session session;
    private int current;
    private long next;

    /**
     * True once more than 24 hours have passed since next, so the collect window is missed.
     * Example: collecting Monday 12:00 sets next to Tuesday 12:00, and the streak lapses after
     * Wednesday 12:00.
     */
    public boolean needReset() {
        return DateUtils.addHours(new Date(next), 24).getTime() < new Date().getTime();
    }

    public boolean canCollect() {
        return new Date(next).getTime() < new Date().getTime();
    }

    /**
     * Restarts at day 1 with next set to now, so canCollect turns true immediately after.
     */
    public void reset() {
        current = 1;
        next = new Date().getTime();
        save();
    }

    public void save() {
        AsyncScheduler.run(() -> SQL.getJooq().execute("UPDATE `player_dailyrewards` SET `current`=?, `next`=? WHERE `player_id`=?", current, next, session.getId()));
    }

    public void updateValues() {
        current += 1;

        // Wraps the streak after day 7 back to day 1.
        if(current > 7) {
            current = 1;
        }

        next = DateUtils.addHours(new Date(), 24).getTime();
        save();
    }

}
