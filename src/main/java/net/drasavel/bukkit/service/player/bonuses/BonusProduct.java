/*
 * Shop entry built by BonusesGroup.loadSync that pairs a bonus type, value and duration with a
 * price, and turns into a new Bonus for a buyer.
 */
package net.drasavel.bukkit.service.player.bonuses;

import net.drasavel.bukkit.api.player.Session;

public class BonusProduct {
    private final BonusType type;
    private final BonusesGroup group;
    private final float value;
    private final long timeMinutes;
    private final int price;

    public BonusProduct(BonusType type, BonusesGroup group, float value, long time, int price){
        this.type = type;
        this.group = group;
        this.value = value;
        this.timeMinutes = time;
        this.price = price;
    }

    public BonusType getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    public long getTimeMinutes() {
        return timeMinutes;
    }

    public int getPrice() {
        return price;
    }

    public Bonus createBonus(Session session, boolean activated){
        // Id 0 makes updateInBase insert a new row. Minutes become milliseconds, and activation
        // starts now only when requested, 0 otherwise.
        return new Bonus(0, type, group, value, timeMinutes*60*1000, session.getId(), false, activated ? System.currentTimeMillis() : 0);
    }
}
