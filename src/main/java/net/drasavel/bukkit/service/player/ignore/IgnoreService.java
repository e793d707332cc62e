/*
 * Keeps each player's ignore list as a set of integer ids in the session metadata "ignore",
 * updated from JSON packets that arrive on the Redis channel "ignore-handler". On join it asks for
 * the player's list by publishing the session id, and the answer is expected back through the same
 * subscription. A config reload drops and recreates the subscription and rereads the chat
 * filtering flag.
 */
package net.drasavel.bukkit.service.player.ignore;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.IgnoreAction;
import net.drasavel.core.api.IgnorePacket;
import net.drasavel.core.api.Redis;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.springframework.stereotype.Service;

import ua.lokha.jediswrapper.JedisPubSubListener;

@Service
public class IgnoreService extends BukkitConfigurableService implements Listener {
	private JedisPubSubListener ignoreHandler;
	private boolean enableChatFiltering;

	@Override
	public void afterConfigReload() {
		// Unsubscribing first matters because onEnable overwrites ignoreHandler; without it, the
		// old listener would stay subscribed with no handle left to remove it.
		onDisable();
		onEnable();
	}

	@PostConstruct
	public void onEnable() {
		// Packets that fail to parse, or whose session id gets null from Session.getSession, are
		// dropped. IGNORE_UPDATE replaces the whole set with a copy of the ids, and IGNORE_CLEAR
		// removes the entry, so getIgnore falls back to a new empty set.
		ignoreHandler = Redis.getJedis().subscribe((channel, message) -> {
			IgnorePacket ignorePacket = IgnorePacket.fromJSON(message);
			if (ignorePacket != null) {
				int sessionId = ignorePacket.getSessionId();
				Session session = Session.getSession(sessionId);
				if (session != null) {
					Collection<Integer> players = ignorePacket.getPlayers();
					IgnoreAction ignoreAction = ignorePacket.getIgnoreAction();

					switch (ignoreAction) {
						case IGNORE_ADD:
							getIgnore(session).addAll(players);
							break;
						case IGNORE_REMOVE:
							getIgnore(session).removeAll(players);
							break;
						case IGNORE_CLEAR:
							session.removeMetadata("ignore");
							break;
						case IGNORE_UPDATE:
							session.setMetadata("ignore", new HashSet<>(players));
					}
				}
			}
		}, new String[]{"ignore-handler"});

		enableChatFiltering = getConfig().getOrSet("enable-chat-filtering", false);
	}

	@PreDestroy
	public void onDisable() {
		Redis.getJedis().unsubscribe(ignoreHandler);
		BukkitUtils.disablePackage(this);
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		Session session = Session.getSession(event.getPlayer());
		// Publishing runs through AsyncScheduler so the join event does not wait on Redis.
		AsyncScheduler.run(() -> Redis.getJedis().publish("ignore.acquire-info", String.valueOf(session.getId())));
	}

	public Set<Integer> getIgnore(Session session) {
		return session.getMetadata("ignore", HashSet::new);
	}

	public boolean isEnableChatFiltering() {
		return enableChatFiltering;
	}
}
