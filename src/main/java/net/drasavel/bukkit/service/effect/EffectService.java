/*
 * Tracks client-side Effect entities and drives their playback. A global set of effects is kept in
 * step through client entity register and unregister events, while per-player lists live in
 * session metadata under "effects". Each reload restarts a PlayedEffectRunnable that runs every
 * tick. Each player's latest move event and its time are kept in session metadata under
 * "lastMoveEvent".
 */
package net.drasavel.bukkit.service.effect;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.ClientEntityRegisterEvent;
import net.drasavel.bukkit.api.ClientEntityService;
import net.drasavel.bukkit.api.ClientEntityUnregisterEvent;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.effect.effects.Effect;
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

	/**
	 * Assigned in reload, so it stays null until init has run.
	 */
	private static EffectService instance;
	@Autowired
	private ClientEntityService clientEntityService;

	private final Collection<Effect> effects = new HashSet<>();
	private BukkitTask runnablePlayedEffect;

	@PostConstruct
	public void init() {
		// Seeds the set with effects that ClientEntityService already holds. Effects registered
		// later arrive through registerEffect.
		this.effects.addAll(clientEntityService.getClientEntities(Effect.class));
		reload();
	}

	@Override
	public void reload() {
		instance = this;
		// The previous task is cancelled so that repeated reloads do not stack timers.
		if (this.runnablePlayedEffect != null) {
			this.runnablePlayedEffect.cancel();
		}
		// The delay and period are both 1 tick, so the runnable runs every server tick.
		this.runnablePlayedEffect = Bukkit.getScheduler().runTaskTimer(LibsPlugin.getInstance(), new PlayedEffectRunnable(this, clientEntityService), 1L, 1L);
	}

	@EventHandler
	public void onPlayerQuitEvent(PlayerQuitEvent event) {
		final Session session = Session.getSession(event.getPlayer());
		// Each of the player's effects is unregistered globally. The metadata list itself is then
		// emptied, since it is the same list object.
		List<Effect> effects = getEffectByPlayer(session);
		effects.forEach(effect -> clientEntityService.unregisterClientEntity(effect));
		effects.clear();
	}

	@EventHandler
	public void onPlayerMoveEvent(PlayerMoveEvent event) {
		final Session session = Session.getSession(event.getPlayer());
		MoveEventData moveEventData = getLastMoveEvent(session);
		if (moveEventData == null) {
			session.setMetadata("lastMoveEvent", new MoveEventData(event));
		} else {
			// The existing object is updated in place and given a new timestamp, so getTimeAgo
			// measures time since the most recent move.
			moveEventData.setEvent(event);
			moveEventData.resetTime();
		}
	}

	public MoveEventData getLastMoveEvent(Session session) {
		MoveEventData eventData = session.getMetadata("lastMoveEvent", MoveEventData.class);
		if (eventData == null) {
			// A placeholder with a null event is stored, so callers always get an object. Its time
			// is the moment it was created.
			session.setMetadata("lastMoveEvent", eventData = new MoveEventData(null));
		}
		return eventData;
	}

	public void registerEffectByPlayer(Session session, Effect effect) {
		// The effect is registered globally first and then appended to the session list.
		// unregisterEffectByPlayer reverses both steps.
		clientEntityService.registerClientEntity(effect);
		getEffectByPlayer(session).add(effect);
	}

	public void unregisterEffectByPlayer(Session session, Effect effect) {
		clientEntityService.unregisterClientEntity(effect);
		getEffectByPlayer(session).remove(effect);
	}

	public List<Effect> getEffectByPlayer(Session session) {
		// This is an unchecked cast. The list stored under "effects" is the LinkedList created
		// below.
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
			// An effect with an empty scenario is rejected by throwing before it is added to the
			// set.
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
	 * Pairs a move event with a timestamp in milliseconds from System.currentTimeMillis.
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

		/**
		 * For example, if resetTime ran 1500 ms ago this returns 1500.
		 */
		public long getTimeAgo() {
			return System.currentTimeMillis() - time;
		}
	}

	public static EffectService getInstance() {
		return instance;
	}
}
