/*
 * Tracks effects, which are client entities, for the plugin. It keeps one shared set of them,
 * seeded from the client entity service at startup and kept in step by the register and unregister
 * events. It also keeps per-player state in session metadata: a list of that player's effects and
 * the player's last move with its timestamp. After injection, init seeds the set and calls reload,
 * which schedules a PlayedEffectRunnable to run on every server tick; each reload replaces the
 * previous task.
 */
package net.drasavel.bukkit.service.gamesystems.effect;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.cliententity.ClientEntityRegisterEvent;
import net.drasavel.bukkit.api.cliententity.ClientEntityService;
import net.drasavel.bukkit.api.cliententity.ClientEntityUnregisterEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.effect.effects.Effect;
import net.drasavel.core.api.ReloadableService;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EffectService implements ReloadableService, Listener {


    private static EffectService instance;

    @Autowired
    private ClientEntityService clientEntityService;

    /**
     * A hash set, so an effect that is registered twice is held once, by its equals and hashCode.
     */
    private final Collection<Effect> effects = new HashSet();
    private BukkitTask runnablePlayedEffect;

    @PostConstruct
    public void init() {
        effects.addAll(clientEntityService.getClientEntities(Effect.class));
        reload();
    }

    @Override
    public void reload() {
        // Assigned only here, so getInstance returns null until the first reload has run.
        instance = this;
        // Cancelling the previous task before scheduling a new one keeps a single timer running
        // after repeated reloads.
        if (runnablePlayedEffect != null) {
            runnablePlayedEffect.cancel();
        }
        // Starts after one tick and repeats every tick.
        runnablePlayedEffect = Bukkit.getScheduler().runTaskTimer(LibsPlugin.getInstance(), new PlayedEffectRunnable(this, clientEntityService), 1, 1);
    }


    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent event) {
        Session session = Session.getSession(event.getPlayer());
        // This local list shadows the field, so the clear below empties only this player's session
        // list, not the shared set.
        List<Effect> effects = getEffectByPlayer(session);
        effects.forEach(clientEntityService::unregisterClientEntity);
        effects.clear();
    }

    @EventHandler
    public void onPlayerMoveEvent(PlayerMoveEvent event) {
        Session session = Session.getSession(event.getPlayer());
        // Creates the metadata entry if it is absent, so on an existing entry the event is swapped
        // and the timestamp refreshed.
        MoveEventData moveEventData = getLastMoveEvent(session);
        if (moveEventData == null) {
            session.setMetadata("lastMoveEvent", new MoveEventData(event));
        } else {
            moveEventData.setEvent(event);
            moveEventData.resetTime();
        }
    }

    public MoveEventData getLastMoveEvent(Session session) {
        MoveEventData eventData = session.getMetadata("lastMoveEvent", MoveEventData.class);
        if (eventData == null) {
            // The placeholder holds a null event, so getEvent returns null until the player first
            // moves.
            session.setMetadata("lastMoveEvent", eventData = new MoveEventData(null));
        }
        return eventData;
    }

    public void registerEffectByPlayer(Session session, Effect effect) {
        clientEntityService.registerClientEntity(effect);
        getEffectByPlayer(session).add(effect);
    }

    public void unregisterEffectByPlayer(Session session, Effect effect) {
        clientEntityService.unregisterClientEntity(effect);
        getEffectByPlayer(session).remove(effect);
    }

    public List<Effect> getEffectByPlayer(Session session) {
        // Returns the live list kept in metadata, so adds and removes by callers persist in the
        // session.
        List<Effect> effects = (List<Effect>) session.getMetadata("effects");
        if (effects == null) {
            session.setMetadata("effects", effects = new LinkedList<>());
        }
        return effects;
    }

    @EventHandler
    public void registerEffect(ClientEntityRegisterEvent myEvent) {
        if (myEvent.getClientEntity() instanceof Effect) {
            Effect effect = (Effect) myEvent.getClientEntity();
            // Rejects, by throwing, an effect whose scenario has no ticks to play, so it never
            // enters the set.
            if (effect.getScenario().getScenario().isEmpty()) {
                throw new RuntimeException("у эффекта нету ни одного тика для проигрывания");
            }
            effects.add(effect);
        }
    }

    @EventHandler
    public void unregisterEffect(ClientEntityUnregisterEvent myEvent) {
        if (myEvent.getClientEntity() instanceof Effect) {
            effects.remove(myEvent.getClientEntity());
        }
    }


    public Collection<Effect> getEffects() {
        return effects;
    }

    public ClientEntityService getClientEntityService() {
        return clientEntityService;
    }

    public BukkitTask getRunnablePlayedEffect() {
        return runnablePlayedEffect;
    }

    /**
     * Inner class holding a player's latest move event and the millisecond time it was recorded.
     */
    public class MoveEventData {

        private PlayerMoveEvent event;
        private long time;

        public MoveEventData(PlayerMoveEvent event) {
            this.event = event;
            resetTime();
        }

        public PlayerMoveEvent getEvent() {
            return event;
        }

        void setEvent(PlayerMoveEvent event) {
            this.event = event;
        }

        void resetTime() {
            this.time = System.currentTimeMillis();
        }

        public long getTime() {
            return time;
        }

        public long getTimeAgo() {
            // Example: time recorded at 1000 and clock now at 1500 gives 500.
            return System.currentTimeMillis() - time;
        }
    }

    public static EffectService getInstance() {
        return instance;
    }
}
