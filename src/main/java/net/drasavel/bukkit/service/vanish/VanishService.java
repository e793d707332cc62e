/*
 * Keeps vanished players hidden from everyone on this server and in step with other servers over
 * Redis. The "vanish" session metadata is the shared flag. hidePlayer and showPlayer set or clear
 * it, hide or show the player to every online player, publish the new state on "vanish-bungee",
 * message the player and log the change. Messages arriving on "vanish-bukkit" apply a remote state
 * after a delay. The join and world-change handlers re-apply hiding so that newcomers and moved
 * players stay consistent.
 */
package net.drasavel.bukkit.service.vanish;

import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PlayerLoggerService;
import net.drasavel.core.api.Redis;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.springframework.stereotype.Service;

import ua.lokha.jediswrapper.JedisPubSubListener;

@Service
public class VanishService implements Listener {

    private final PlayerLoggerService playerLoggerService;

    public VanishService(PlayerLoggerService playerLoggerService) {
        this.playerLoggerService = playerLoggerService;
    }

    @PostConstruct
    public void onEnable() {
        // Messages have the form "<sessionId>☭<boolean>". The change is applied five seconds
        // later, and a session not found by then is ignored.
        Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
            String[] data = message.split("☭");
            Scheduler.later(() -> {
                Session session = Session.getSession(Integer.parseInt(data[0]));
                if (session == null) {
                    return; // session not found
                }
                boolean enable = Boolean.parseBoolean(data[1]);
                if (enable) {
                    session.setMetadata("vanish", true);
                    // hidePlayer sets the flag again, and it also publishes on vanish-bungee,
                    // messages the player and logs, even though the change came from Redis.
                    hidePlayer(session.getPlayer());
                } else {
                    // Disabling clears the metadata and shows the player again. It does not call
                    // showPlayer, so nothing is published, sent or logged.
                    Player player = session.getPlayer();
                    Bukkit.getOnlinePlayers().forEach(o -> o.showPlayer(LibsPlugin.getInstance(), player));
                    session.removeMetadata("vanish");
                }
            }, 5, TimeUnit.SECONDS);
        }, new String[]{"vanish-bukkit"});
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Session session = Session.getSession(event.getPlayer());

        // The joining player is hidden from every vanished player already online. The identity
        // comparison skips the joiner itself.
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other != event.getPlayer() && Session.getSession(other).hasMetadata("vanish")) {
                event.getPlayer().hidePlayer(LibsPlugin.getInstance(), other);
            }
        }

        // A joiner who already carries the flag is hidden from everyone. Through hidePlayer, this
        // also re-publishes the state, messages the player and logs again.
        if (session.hasMetadata("vanish")) {
            hidePlayer(event.getPlayer());
        }
    }

    @EventHandler
    public void onWorld(PlayerChangedWorldEvent event) {
        Session session = Session.getSession(event.getPlayer());

        // Re-applied after each world change while flagged, with the same publish, message and log
        // side effects as a manual hide.
        if (session.hasMetadata("vanish")) {
            hidePlayer(event.getPlayer());
        }
    }

    public void showPlayer(Player player) {
        Session session = Session.getSession(player);
        Bukkit.getOnlinePlayers().forEach(o1 -> o1.showPlayer(LibsPlugin.getInstance(), player));
        session.removeMetadata("vanish");
        // Published from an async task, in the same "<id>☭<state>" shape that onEnable splits.
        AsyncScheduler.run(() -> Redis.getJedis().publish("vanish-bungee", session.getId() + "☭" + false));
        player.sendMessage(Message.getTranslation("вы_показаны", session.getLang()));
        playerLoggerService.log(session.getId(), "was shown");
    }

    public void hidePlayer(Player player) {
        Session session = Session.getSession(player);
        Bukkit.getOnlinePlayers().forEach(o -> o.hidePlayer(LibsPlugin.getInstance(), player));
        session.setMetadata("vanish", true);
        AsyncScheduler.run(() -> Redis.getJedis().publish("vanish-bungee", session.getId() + "☭" + true));
        player.sendMessage(Message.getTranslation("вы_скрыты", session.getLang()));
        playerLoggerService.log(session.getId(), "was hidden");
    }
}
