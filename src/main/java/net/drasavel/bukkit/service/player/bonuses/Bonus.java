/*
 * Holds one purchased or granted bonus and persists its state to `players_bonuses`. An activation
 * time of 0 means not yet activated. activate and deactivate change it and mark the bonus as
 * changed, so updateInBase writes it back, either directly or through asyncUpdateInBase. Virtual
 * bonuses are never written and never expire.
 */
package net.drasavel.bukkit.service.player.bonuses;

import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.SQL;

public class Bonus {
    /**
     * 0 for a bonus not yet stored, the row id otherwise.
     */
    private final int id;
    private final BonusType type;
    private final BonusesGroup group;
    private final float value;
    private long activationTime;
    /**
     * Duration in milliseconds, counted from activationTime.
     */
    private final long time;
    private final int buyerId;
    private final boolean virtual;
    /**
     * Set by activate and deactivate; for a stored row, updateInBase issues the UPDATE only when
     * this is true.
     */
    private boolean wasChanged;
    public Bonus(int id, BonusType type, BonusesGroup group, float value, long time, int buyerId, boolean virtual, long activationTime){
        this.id = id;
        this.type = type;
        this.group = group;
        this.value = value;
        this.time = time;
        this.buyerId = buyerId;
        this.virtual = virtual;
        this.activationTime = activationTime;
    }

    public void deactivate() {
        this.activationTime = 0L;
        wasChanged = true;
    }
    public BonusType getType() {
        return type;
    }
    public BonusesGroup getGroup() {
        return group;
    }
    public float getValue() {
        return value;
    }
    public long getActivationTime() {
        return activationTime;
    }
    public long getTime() {
        return time;
    }
    public boolean isActivated(){ return activationTime != 0L; }
    /**
     * Expiry is activation plus duration: a bonus activated at 1,000,000 with time 60,000 is
     * expired once the clock reaches 1,060,000.
     */
    public boolean isExpired(){ return isActivated() && !virtual && activationTime + time <= System.currentTimeMillis(); }
    /**
     * id 0 means no row yet, so it is inserted unless already expired. A stored row is deleted
     * once expired, otherwise only activation_time is rewritten, and only after activate() or
     * deactivate() was called.
     */
    public void updateInBase() {
        if (!isVirtual()) {
            if (id == 0) {
                if (!isExpired()) {
                    SQL.getJooq().execute("INSERT INTO `players_bonuses` (`id`, `player_id`, `bonus_type`, `group_name`, `value`, `time`, `activation_time`) VALUES (NULL, ?, ?, ?, ?, ?, ?)", buyerId, type.getKey(), group.getName(), value, time, activationTime);
                }
            }
            if(id > 0){
                if(isExpired()) {
                    SQL.getJooq().execute("DELETE FROM `players_bonuses` WHERE id = ?", id);
                }else {
                    if (wasChanged) {
                        SQL.getJooq().execute("UPDATE `players_bonuses` SET `activation_time` =  ? WHERE `id` = ?", activationTime, id);
                    }
                }
            }
        }
    }

    void asyncUpdateInBase() {
        if (!isVirtual()) {
            // Hands the same database work to AsyncScheduler instead of running it on the caller's
            // thread.
            AsyncScheduler.run(this::updateInBase);
        }
    }

    public void activate(){
        // An already activated bonus keeps its original start, so calling this again does not
        // extend its expiry; it is still marked changed.
        if (!isActivated()) {
            activationTime = System.currentTimeMillis();
        }
        wasChanged = true;
    }
    public boolean isVirtual() {
        return virtual;
    }
}
