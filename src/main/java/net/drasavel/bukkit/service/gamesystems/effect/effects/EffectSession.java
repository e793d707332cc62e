/*
 * Effect tied to a player's session: apply follows session.isActive, and playNextTick updates the
 * held position before each frame. With notMove, the position is refreshed only every 21 calls,
 * and play is held back while the last move event is recent. Otherwise, if changePosition is set,
 * the position is refreshed from the player every tick. Unless rotate is set, yaw and pitch are
 * zeroed each tick.
 */
package net.drasavel.bukkit.service.gamesystems.effect.effects;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.effect.EffectService;
import net.drasavel.bukkit.service.gamesystems.effect.scenarios.Scenario;
import net.drasavel.bukkit.util.LocationUtils;

import org.bukkit.Location;

public class EffectSession extends Effect {

    private final Session session;
    private final boolean notMove;
    private final boolean rotate;
    private boolean changePosition = true;
    private int timeout = 0;
    private boolean play = true;

    public EffectSession(Session session, Scenario scene, boolean notMove, boolean rotate) {
        super(session.getPlayer().getLocation(), scene);
        this.notMove = notMove;
        this.rotate = rotate;
        this.session = session;
    }

    /**
     * Starts at clientLocation; with changePosition false the effect stays there, and rotate is
     * always off.
     */
    public EffectSession(Session session, Scenario scene, boolean changePosition, Location clientLocation) {
        super(clientLocation, scene);
        this.notMove = false;
        this.rotate = false;
        this.session = session;
        this.changePosition = changePosition;
    }

    @Override
    public boolean apply() {
        return session.isActive();
    }

    @Override
    public void playNextTick() {
        Location position = this.getLocation();
        if (notMove){
            if (!isAllow())
                return;
        } else if (changePosition) {
            Location location = session.getPlayer().getLocation();
            LocationUtils.setLocation(position, location);
        }
        if (!rotate) {
            position.setYaw(0.0F);
            position.setPitch(0.0F);
        }

        super.playNextTick();
    }

    private boolean isAllow() {
        // Post-increment: the check runs on the 21st call and then every 21 calls; until the first
        // check, play stays true.
        if (timeout++ == 20){
            timeout = 0;
            play = EffectService.getInstance().getLastMoveEvent(session).getTimeAgo() > 100L;
            LocationUtils.setLocation(this.getLocation(), session.getPlayer().getLocation());
        }
        return play;
    }

    public Session getSession() {
        return session;
    }
}
