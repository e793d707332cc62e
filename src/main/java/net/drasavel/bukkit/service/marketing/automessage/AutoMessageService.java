/*
 * Reads config and starts up to three repeating tasks: chat announcements, sidebar announcements,
 * and full-sidebar announcements that take over the whole sidebar. Each task iterates over a
 * message key list fetched from this service's getters, so the lists are loaded before the task is
 * built. Join and language-change events push the current sidebar content to one session. A config
 * reload cancels every task and rebuilds everything from the new values.
 */
package net.drasavel.bukkit.service.marketing.automessage;

import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.session.PlayerChangeLangMyEvent;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.api.Config;
import net.drasavel.core.api.ConfigurableService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.springframework.stereotype.Service;

/*
config:
    enable: true
    delay: 25
    messages:
        - key
    sidebar:
        enable: true
        delay: 25
        messages:
            - key
 */
@Service
public class AutoMessageService extends ConfigurableService implements Listener {

    private List<String> messages;
    private List<String> messagesSidebar;
    private List<String> fullMessagesSidebar;

    private MessageRunnable runnable;
    private MessageSideBarRunnable sideBarRunnable;
    private FullMessageSideBarRunnable fullSideBarRunnable;

    @PostConstruct
    public void onEnable() {
        final Config config = getConfig();
        // Defaults are written only for missing keys; chat announcements default to off, while the
        // sidebar section below defaults to on.
        config.setIfNotExist(Constants.Config.ENABLE, false);
        config.setIfNotExist(Constants.Config.DELAY, 25);
        config.setIfNotExist(Constants.Config.MESSAGES, Collections.emptyList());

        boolean enableAutoMessage = config.getBoolean(Constants.Config.ENABLE);
        int delay = config.getInt(Constants.Config.DELAY);
        messages = config.getStringList(Constants.Config.MESSAGES);
        // An empty key list turns the feature off even when it is enabled, so no timer runs with
        // nothing to show.
        if (messages.isEmpty()) {
            enableAutoMessage = false;
        }

        if (enableAutoMessage) {
            runnable = new MessageRunnable(this);
            // The delay is in seconds and Bukkit timers count 20 ticks per second, so the default
            // 25 becomes 500 ticks; the first run is immediate.
            runnable.runTaskTimer(LibsPlugin.getInstance(), 0, delay * 20L);
        }

        // sidebar
        config.setIfNotExist(Constants.SIDEBAR + ".enable", true);
        config.setIfNotExist(Constants.SIDEBAR + ".delay", 25);
        config.setIfNotExist(Constants.SIDEBAR + ".messages", Collections.emptyList());

        boolean enableAutoMessageSidebar = config.getBoolean(Constants.SIDEBAR + ".enable");
        int delaySidebar = config.getInt(Constants.SIDEBAR + ".delay");
        messagesSidebar = config.getStringList(Constants.SIDEBAR + ".messages");
        if (messagesSidebar.isEmpty()) {
            enableAutoMessageSidebar = false;
        }

        if (enableAutoMessageSidebar) {
            sideBarRunnable = new MessageSideBarRunnable(this);
            sideBarRunnable.runTaskTimer(LibsPlugin.getInstance(), 0, delaySidebar * 20L);
        }

        loadFullSideBar();
    }

    private void loadFullSideBar() {
        final Config config = getConfig();
        // getOrSet writes the default when the key is absent; the default list has one entry, and
        // this section stays off unless enable is set to true.
        fullMessagesSidebar = config.getOrSet(Constants.FULL_SIDEBAR + ".messages", Collections.singletonList("ключи сообщения"));
        int delaySidebar = config.getOrSetNumber(Constants.FULL_SIDEBAR + ".delay", 10).intValue();
        boolean enable = config.getOrSet(Constants.FULL_SIDEBAR + ".enable", false);
        if (enable) {
            fullSideBarRunnable = new FullMessageSideBarRunnable(this);
            // This task alternates between showing and hiding on each run, so with delay 10 a
            // message stays up for 10 seconds and then the normal sidebar returns for 10 seconds.
            fullSideBarRunnable.runTaskTimer(LibsPlugin.getInstance(), 0, delaySidebar * 20L);
        }
    }

    @EventHandler
    public void onPlayerJoinEvent(PlayerJoinEvent event) {
        // Gives a joining player the current sidebar message at once instead of at the next tick.
        if (sideBarRunnable != null) {
            sideBarRunnable.sendPlayer(Session.getSession(event.getPlayer()));
        }
    }

    /**
     * MONITOR runs after the other handlers, so they have finished before the sidebar is redrawn
     * for the session's language.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerChangeLang(PlayerChangeLangMyEvent event) {
        if (sideBarRunnable != null) {
            sideBarRunnable.sendPlayer(event.getSession());
        }

        if (fullSideBarRunnable != null) {
            fullSideBarRunnable.updatePlayer(event.getSession());
        }
    }

    @PreDestroy
    public void onDisable() {
        if (runnable != null) {
            // cancel throws IllegalStateException if the task was never scheduled; that and any
            // other failure are ignored so that shutdown continues.
            try {
                runnable.cancel();
            } catch (Exception e) {
            }
            runnable = null;
        }

        if (sideBarRunnable != null) {
            try {
                sideBarRunnable.cancel();
            } catch (Exception e) {
            }
            sideBarRunnable = null;
        }

        BukkitUtils.cancelTask(fullSideBarRunnable);
        fullSideBarRunnable = null;
    }

    @Override
    public void afterConfigReload() {
        // Cancelling first keeps a reload from leaving the old timers running beside the new ones.
        onDisable();
        onEnable();
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getMessagesSidebar() {
        return messagesSidebar;
    }

    public List<String> getFullMessagesSidebar() {
        return fullMessagesSidebar;
    }

    public FullMessageSideBarRunnable getFullSideBarRunnable() {
        return fullSideBarRunnable;
    }
}
