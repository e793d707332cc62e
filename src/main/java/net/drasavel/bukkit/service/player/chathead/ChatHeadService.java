/*
 * Reads the chat-head settings and starts a ChatHead for each chat message. On every config load
 * it first writes any missing defaults, then caches the values. The chat handler passes the
 * sender's session, the message and the recipients to send. send skips disabled configs and
 * vanished senders, and hands creating and starting the head to Scheduler.run instead of the
 * asynchronous chat thread.
 */
package net.drasavel.bukkit.service.player.chathead;

import java.util.Collection;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.Config;
import net.drasavel.core.api.ConfigurableService;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.springframework.stereotype.Service;

@Service
public class ChatHeadService extends ConfigurableService implements Listener {

    /**
     * distance is in blocks, updateTick is the period in ticks between position checks, and
     * updates is the number of the run at which a head stops. The defaults of 30, 3 and 30 give 31
     * runs over 90 ticks.
     */
    private int distance, updateTick, updates;
    private boolean enable;

    @Override
    @PostConstruct
    public void afterConfigReload() {
        Config config = getConfig();

        // setIfNotExist keeps values already present in the config and fills in only missing keys.
        config.setIfNotExist("distance", 30);
        config.setIfNotExist("update-tick", 3);
        config.setIfNotExist("updates", 30);
        config.setIfNotExist("enable", true);

        this.distance = config.getInt("distance");
        this.updateTick = config.getInt("update-tick");
        this.updates = config.getInt("updates");
        this.enable = config.getBoolean("enable");
    }

    public int getDistance() {
        return this.distance;
    }

    /**
     * Changes only the cached field; the next reload overwrites it from the config.
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getUpdateTick() {
        return this.updateTick;
    }

    public void setUpdateTick(int updateTick) {
        this.updateTick = updateTick;
    }

    public int getUpdates() {
        return this.updates;
    }

    /**
     * At HIGHEST with ignoreCancelled, cancelled chat makes no head. The recipients are the set
     * left after lower-priority handlers have run.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onAsyncPlayerChatEvent(AsyncPlayerChatEvent event) {
        Session session = Session.getSession(event.getPlayer());
        send(session, event.getMessage(), event.getRecipients());
    }

    public void send(Session sessionSender, String message, Collection<Player> players) {
        // Vanished senders, marked by "vanish" session metadata, never show a head.
        if (this.enable && !sessionSender.hasMetadata("vanish"))
            Scheduler.run(() -> new ChatHead(sessionSender, message, players, this).start());
    }
}
