/*
 * Hides and shows players for everyone on this server, keeps the vanish flag in session metadata,
 * and mirrors each change to a Redis channel for the proxy side. Changes coming from another Redis
 * channel are applied five seconds later through the scheduler. Join and world-change events hide
 * flagged players again. showPlayer and hidePlayer both notify the player, publish the new state
 * asynchronously and write a log entry, so every toggle path goes through them.
 */
package net.drasavel.bukkit.service.staff.vanish;

import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.player.Session;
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
        Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
            // Incoming messages hold a numeric session id and a boolean, joined by the separator
            // character; for example, id 42 with true hides session 42.
            String[] data = message.split("☭");
            Scheduler.later(() -> {
                Session session = Session.getSession(Integer.parseInt(data[0]));
                // A null session means no session with that id exists here, so the message is
                // dropped.
                if (session == null) return;
                boolean enable = Boolean.parseBoolean(data[1]);
                if (enable) {
                    session.setMetadata("vanish", true);
                    hidePlayer(session.getPlayer());
                } else {
                    showPlayer(session.getPlayer());
                }
            }, 5L, TimeUnit.SECONDS);
        }, new String[]{"vanish-bukkit"});
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Session session = Session.getSession(event.getPlayer());
        if (session.hasMetadata("vanish")) {
            hidePlayer(event.getPlayer());
        }
    }

    @EventHandler
    public void onWorld(PlayerChangedWorldEvent event) {
        Session session = Session.getSession(event.getPlayer());
        if (session.hasMetadata("vanish")) {
            hidePlayer(event.getPlayer());
        }
    }


    public void showPlayer(Player player) {
        Session session = Session.getSession(player);
        // Every online player, including the target, is told to show the target; hidePlayer
        // mirrors this with hide.
        Bukkit.getOnlinePlayers().forEach(o -> o.showPlayer(LibsPlugin.getInstance(), player));
        session.removeMetadata("vanish");
        // Publishing runs through AsyncScheduler, and the message uses the same id, separator and
        // boolean format as the incoming channel.
        AsyncScheduler.run(() -> Redis.getJedis().publish("vanish-bungee", session.getId() + "☭false"));
        player.sendMessage(Message.getTranslation("вы_показаны", session.getLang()));
        playerLoggerService.log(session.getId(), "was shown");
    }

    public void hidePlayer(Player player) {
        Session session = Session.getSession(player);
        Bukkit.getOnlinePlayers().forEach(o -> o.hidePlayer(LibsPlugin.getInstance(), player));
        session.setMetadata("vanish", true);
        AsyncScheduler.run(() -> Redis.getJedis().publish("vanish-bungee", session.getId() + "☭true"));
        player.sendMessage(Message.getTranslation("вы_скрыты", session.getLang()));
        playerLoggerService.log(session.getId(), "was hidden");
    }
}
