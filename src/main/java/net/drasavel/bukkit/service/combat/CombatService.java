/*
 * Tints a player's screen red as health drops by sending world-border warning-distance packets,
 * and lazily creates per-session CombatData through a pluggable factory. Damage and regeneration
 * events pass the old and predicted new health to updateLowHealthIndicator. At 10 health or below
 * it also starts a repeating task, stored in session metadata, that follows health changes not
 * seen as events and cancels itself once health is above 10. Quitting cancels that task, and the
 * leave delay is read from config at startup and on each reload.
 */
package net.drasavel.bukkit.service.combat;

import com.comphenix.protocol.wrappers.EnumWrappers;

import java.util.function.Function;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.packetwrapper.WrapperPlayServerWorldBorder;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.api.RegexProfile;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.springframework.stereotype.Service;

@RegexProfile("anarchy.*")
@Service
public class CombatService extends ConfigurableService implements Listener
{
	private static final Logger log = Logger.getLogger(CombatService.class.getName());
    private int leaveDelaySeconds;
    private Function<Session, ? extends CombatData> combatDataCreator;

	@PostConstruct
    @Override
    public void afterConfigReload() {
        this.leaveDelaySeconds = this.getConfig().getOrSet("leave-delay-seconds", 15).intValue();
    }

    /**
     * Returns the session's cached CombatData, creating and caching one through combatDataCreator
     * on first access. The generic return is an unchecked cast, so a caller asking for the wrong
     * subclass gets a ClassCastException at its own assignment. If the creator is unset or throws,
     * the error is logged, null is returned, and the next call tries again.
     */
    public <T extends CombatData> T getCombatData(Session session) {
        CombatData combatData = (CombatData) session.getMetadata("combat-data");
        if (combatData == null)
        {
        	try
        	{
        		combatData = this.combatDataCreator.apply(session);
        		session.setMetadata("combat-data", combatData);
			}
        	catch (Exception e)
        	{
        		log.severe("Не удалось создать объект CombatData");
				e.printStackTrace();
			}
        }
        return (T) combatData;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Session session = Session.getSession(e.getPlayer());
        CombatData combatData = this.getCombatData(session);
        if (combatData != null && combatData.isInPvp()) {
            e.getPlayer().damage(10000.0D);
        }
        // Stops the repeating indicator task so it does not keep running after the player leaves.
        if (session.hasMetadata("damage-indicator-task"))
        {
            session.getMetadata("damage-indicator-task", BukkitTask.class).cancel();
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onHealthRegen(EntityRegainHealthEvent event)
    {
        if (event.getEntityType() == EntityType.PLAYER)
        {
            Player player = (Player) event.getEntity();
            // The new health is computed before the event applies, so the tint reflects the coming
            // value.
            updateLowHealthIndicator(player, player.getHealth(), player.getHealth() + event.getAmount(), true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event)
    {
        if (event.getEntityType() == EntityType.PLAYER)
        {
            Player player = (Player) event.getEntity();
            // Final damage is taken after reductions, so newHealth predicts the health after this
            // hit and may be negative.
            updateLowHealthIndicator(player, player.getHealth(), player.getHealth() - event.getFinalDamage(), true);
        }
    }

    private void updateLowHealthIndicator(Player player, double oldHealth, double newHealth, boolean updateTask) {
        // Crossing upward past 10 resets the warning distance to 15, while staying above 10 sends
        // nothing.
        if (oldHealth <= 10 && newHealth > 10)
        {
            sendWorldBorderWarningDistance(player, 15);
        }
        else if (newHealth <= 10)
        {
            // The lower the health, the larger the border warning distance (stronger red screen tint)
            int dis;

            // The cast truncates toward zero, so 3.7 maps to case 3 (1500000) and -0.5 to case 0,
            // while -1 or below falls to the default.
            switch ((int) newHealth)
            {
                case 0:  dis = 6000000; break;
                case 1:  dis = 4000000; break;
                case 2:  dis = 2000000; break;
                case 3:  dis = 1500000; break;
                case 4:  dis = 1000000; break;
                case 5:  dis =  800000; break;
                case 6:  dis =  700000; break;
                case 7:  dis =  600000; break;
                case 8:  dis =  500000; break;
                case 9:  dis =  400000; break;
                case 10: dis =  350000; break;

                default:
                {
                    dis = 15;
                    break;
                }
            }

            sendWorldBorderWarningDistance(player, dis);
            // Only the event handlers pass true; the timer passes false, so it never starts a
            // second task from inside itself.
            if (updateTask)
            {
                Session session = Session.getSession(player);
                BukkitTask task = session.getMetadata("damage-indicator-task", BukkitTask.class);
				// An existing task is reused, so each session has at most one indicator task.
				if (task == null)
				{
					task = new BukkitRunnable()
					{
						// Starts from the health at creation time, which in an event handler is
						// still the pre-event value, so the first tick after the change re-sends
						// the tint.
						private double health = player.getHealth();

						public void run()
						{
							// Runs every 20 ticks after an initial 20-tick delay and only acts
							// when health changed since the previous tick.
							if (player.getHealth() != this.health)
							{
								updateLowHealthIndicator(player, this.health, player.getHealth(), false);

								this.health = player.getHealth();

								// Above 10 the call just made has already reset the distance to
								// 15, so the task stops and removes its metadata entry, letting
								// the next low-health event start a fresh one.
								if (this.health > 10)
								{
									cancel();
									session.removeMetadata("damage-indicator-task");
								}
							}
						}
					}.runTaskTimer(LibsPlugin.getInstance(), 20, 20);
					session.setMetadata("damage-indicator-task", task);
				}
			}
        }
    }

    /**
     * Sends only a client-bound packet through the ProtocolLib wrapper, so the server's real world
     * border is not changed.
     */
    private void sendWorldBorderWarningDistance(Player player, int distance)
    {
        WrapperPlayServerWorldBorder wrapper = new WrapperPlayServerWorldBorder();

        wrapper.setAction(EnumWrappers.WorldBorderAction.SET_WARNING_BLOCKS);
        wrapper.setWarningDistance(distance);
        wrapper.sendPacket(player);
    }

    public int getLeaveDelaySeconds() {
        return this.leaveDelaySeconds;
    }

    /**
     * The creator has to be set before a session's first getCombatData call, or that call logs an
     * error and returns null.
     */
    public void setCombatDataCreator(Function<Session, ? extends CombatData> combatDataCreator) {
        this.combatDataCreator = combatDataCreator;
    }
}
