/*
 * Base per-session combat state that CombatService creates through its factory and caches in
 * session metadata, with subclasses supplying handleCombat. It holds the session, the last entity
 * that dealt damage, a last-combat timestamp, and a Random shared by all subclasses.
 */
package net.drasavel.bukkit.service.combat;

import java.util.Random;

import net.drasavel.bukkit.api.player.Session;

import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitTask;

public abstract class CombatData
{
    protected static Random rnd = new Random();
    protected BukkitTask task = null;
    protected final Session session;
    protected LivingEntity lastDamager;
    protected long lastCombatTime;
    protected final boolean inPvp = false;

    public CombatData(Session session) {
        this.session = session;
    }

    /**
     * Only the damager is recorded here; lastCombatTime is left as it was.
     */
    public void updateDamageData(LivingEntity damager) {
        this.lastDamager = damager;
    }

    public abstract void handleCombat(boolean add, boolean pvp);

    public Session getSession() {
        return this.session;
    }

    public LivingEntity getLastDamager() {
        return this.lastDamager;
    }

    public long getLastCombatTime() {
        return this.lastCombatTime;
    }

    public boolean isInPvp() {
        return inPvp;
    }
}
