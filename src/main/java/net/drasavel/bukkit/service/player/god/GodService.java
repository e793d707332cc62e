/*
 * Keeps god mode as a "god" flag in the session's metadata: setInGod writes or removes it,
 * changeGodStatus flips it by its presence, and onDamage cancels damage to a player whose session
 * has it.
 */
package net.drasavel.bukkit.service.player.god;

import net.drasavel.bukkit.api.player.Session;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.springframework.stereotype.Service;

/**
 * God mode: a player whose session holds the "god" metadata takes no damage.
 */
@Service
public class GodService implements Listener {

    public void setInGod(Session session, boolean god) {
        if (god) {
            session.setMetadata("god", true);
        } else {
            // The flag is removed rather than set to false because changeGodStatus and onDamage
            // test only whether it is present.
            session.removeMetadata("god");
        }
    }

    /**
     * Switches god mode and returns the new state.
     */
    public boolean changeGodStatus(Session session) {
        boolean god = !session.hasMetadata("god");
        setInGod(session, god);
        return god;
    }

    /**
     * Events already cancelled by another listener are not passed to this handler.
     */
    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player) {
            Session session = Session.getSession((Player) event.getEntity());
            // A player without a session takes damage as usual.
            if (session != null && session.hasMetadata("god")) {
                event.setCancelled(true);
            }
        }
    }
}
