/*
 * Keeps one player's bonus totals, keyed by bonus type key. The map is replaced as a whole by
 * BonusesGroup.loadSessionBonuses and extended by addBonus. For a non-summable type, addBonus
 * deactivates an incoming activated bonus when that type's total already has a nonzero value.
 */
package net.drasavel.bukkit.service.player.bonuses;

import java.util.HashMap;

import net.drasavel.bukkit.api.player.Session;

public class BonusesPlayer {
    private final Session session;
    private HashMap<String, TotalBonus> totalBonuses = new HashMap<>();

    public BonusesPlayer(Session session){
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public TotalBonus getTotalBonus(String key) {
        return totalBonuses.get(key);
    }

    public HashMap<String, TotalBonus> getTotalBonuses(){
        return totalBonuses;
    }
    public void setTotalBonuses(HashMap<String, TotalBonus> totalBonuses) {
        this.totalBonuses = totalBonuses;
    }

    public float getBonusValue(String key) {
        TotalBonus bonus = getTotalBonus(key);
        if(bonus == null){
            // A type the player has no total for counts as value 0.
            return 0;
        }
        return bonus.getValue();
    }

    public void addBonus(Bonus bonus) {
        TotalBonus tb = getTotalBonus(bonus.getType().getKey());
        // The first bonus of a type is added as it is, even when its type is non-summable and the
        // bonus is activated.
        if(tb == null){
            tb = new TotalBonus();
            totalBonuses.put(bonus.getType().getKey(), tb);
        }else if(!bonus.getType().isSummable()){
            // a non-summable bonus stays inactive while the player already has a value of this type
            if(bonus.isActivated() && tb.getValue() != 0){
                bonus.deactivate();
            }
        }
        tb.addBonus(bonus);
        tb.update();
    }

    public boolean isAllowToActivate(Bonus bonus) {
        // Activation is allowed for summable types, or when the player's current value for the
        // type is 0.
        return bonus.getType().isSummable() || getBonusValue(bonus.getType().getKey()) == 0;
    }
}
