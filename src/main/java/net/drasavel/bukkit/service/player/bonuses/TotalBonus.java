/*
 * Sums the values of a player's activated bonuses and caches the total until the earliest
 * activated bonus runs out. getValue recomputes lazily once that moment passes, and update drops
 * expired bonuses and saves them asynchronously.
 */
package net.drasavel.bukkit.service.player.bonuses;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Суммарный бонус игрока: значения нескольких активных бонусов
 * складываются, например 2% + 3% = 5%.
 */
public class TotalBonus {

    private final List<Bonus> bonuses = new ArrayList<>();
    private float value = 0.0F;
    /**
     * Long.MAX_VALUE means no pending expiry; addBonus and removeBonus leave value and updateTime
     * untouched until update runs.
     */
    private long updateTime = Long.MAX_VALUE;

    public void addBonus(Bonus bonus) {
        bonuses.add(bonus);
    }

    public void removeBonus(Bonus bonus) {
        bonuses.remove(bonus);
    }

    public float getValue() {
        if (updateTime != Long.MAX_VALUE && System.currentTimeMillis() >= updateTime)
            update();
        return value;
    }

    public List<Bonus> getBonuses() {
        return bonuses;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * For bonuses activated at 1000 with time 500 and at 1200 with time 600, updateTime becomes
     * 1500, the smaller end; inactive bonuses add nothing and set no expiry.
     */
    public void update() {
        updateTime = Long.MAX_VALUE;
        value = 0.0F;
        Iterator<Bonus> iter = bonuses.iterator();
        while (iter.hasNext()) {
            Bonus bonus = iter.next();
            if (bonus.isExpired()) {
                iter.remove();
                bonus.asyncUpdateInBase();
                continue;
            }
            if (bonus.isActivated()) {
                value += bonus.getValue();
                if (bonus.getActivationTime() + bonus.getTime() < updateTime)
                    updateTime = bonus.getActivationTime() + bonus.getTime();
            }
        }
    }
}
