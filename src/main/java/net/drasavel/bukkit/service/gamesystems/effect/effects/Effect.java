/*
 * Plays a Scenario frame by frame at a held Location to a weakly held set of players. spawn and
 * remove add or drop a session's player from that set. Each playNextTick takes the next frame from
 * an iterator over the scenario's frame list and hands every offset in it the players and the
 * position. Subclasses override apply and playNextTick to add a stop rule or to move the position
 * first.
 */
package net.drasavel.bukkit.service.gamesystems.effect.effects;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import net.drasavel.bukkit.api.cliententity.ClientEntity;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.effect.ParticleOffset;
import net.drasavel.bukkit.service.gamesystems.effect.scenarios.Scenario;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class Effect implements ClientEntity {

    private Location position;
    private final Scenario scenario;
    private Iterator<List<ParticleOffset>> iterator;
    /**
     * Backed by a WeakHashMap, so a player object that is otherwise unreachable drops out even
     * without a remove call.
     */
    private final Collection<Player> lookedPlayers = Collections.newSetFromMap(new WeakHashMap<>());

    public Effect(Location location, Scenario scene) {
        this.position = location;
        this.scenario = scene;
        this.iterator = scene.getScenario().iterator();
    }

    @Override
    public void spawn(Session session) {
        lookedPlayers.add(session.getPlayer());
    }

    @Override
    public void remove(Session session) {
        lookedPlayers.remove(session.getPlayer());
    }

    @Override
    public Location getLocation() {
        return position;
    }

    public void setPosition(Location position) {
        this.position = position;
    }

    public Collection<Player> getLookedPlayers() {
        return lookedPlayers;
    }

    public boolean apply(){
        return true;
    }

    /**
     * A call that finds the iterator used up only reloads and plays nothing, so a scenario of n
     * entries repeats every n+1 calls; null entries are pause ticks that also play nothing.
     */
    public void playNextTick() {
        List<ParticleOffset> particleOffsets = null;
        if (!iterator.hasNext())
            iterator = reload();
        else
            particleOffsets = iterator.next();

        if (particleOffsets != null) {
            Location loc = position;
            for (ParticleOffset data : particleOffsets) {
                data.play(lookedPlayers, loc);
            }
        }
    }

    protected Iterator<List<ParticleOffset>> reload() {
        return scenario.getScenario().iterator();
    }

    public Scenario getScenario() {
        return scenario;
    }
}
