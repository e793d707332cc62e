/*
 * Runs three independent timed rotations of translation keys: chat broadcasts through
 * MessageRunnable, a sidebar block through MessageSideBarRunnable and a full-sidebar takeover
 * through FullMessageSideBarRunnable. onEnable fills in missing config keys, reads each section
 * and starts a repeating Bukkit task for each enabled one. Those runnables read their message
 * lists back through the getters here. onDisable cancels the tasks and nulls their fields, and
 * afterConfigReload chains the two so a reload restarts everything with the new values. Join and
 * language-change events push the current sidebar content to the affected session.
 */
package net.drasavel.bukkit.service.automessage;

import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.session.PlayerChangeLangMyEvent;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.api.Config;
import net.drasavel.core.api.ConfigurableService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.springframework.stereotype.Service;

import static net.drasavel.bukkit.service.automessage.Constants.Config.DELAY;
import static net.drasavel.bukkit.service.automessage.Constants.Config.ENABLE;
import static net.drasavel.bukkit.service.automessage.Constants.Config.MESSAGES;
import static net.drasavel.bukkit.service.automessage.Constants.FULL_SIDEBAR;
import static net.drasavel.bukkit.service.automessage.Constants.SIDEBAR;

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
        config.setIfNotExist(ENABLE, false);
        config.setIfNotExist(DELAY, 25);
        config.setIfNotExist(MESSAGES, Collections.emptyList());
        // Chat broadcasts are off by default, and they stay off when the message list is empty
        // even if enable is true.
        boolean enableAutoMessage = config.getBoolean(ENABLE);
        int delay = config.getInt(DELAY);
        messages = config.getStringList(MESSAGES);
        if (messages.isEmpty()) {
            enableAutoMessage = false;
        }
        if (enableAutoMessage) {
            runnable = new MessageRunnable(this);
            // The delay is in seconds at 20 ticks per second, so the default of 25 gives a period
            // of 500 ticks, with the first run at once.
            runnable.runTaskTimer(LibsPlugin.getInstance(), 0L, 20L * delay);
        }
        // Sidebar keys sit under the sidebar section, as in sidebar.delay, and its enable default
        // is true, unlike the chat one.
        config.setIfNotExist(SIDEBAR + "." + ENABLE, true);
        config.setIfNotExist(SIDEBAR + "." + DELAY, 25);
        config.setIfNotExist(SIDEBAR + "." + MESSAGES, Collections.emptyList());
        boolean enableAutoMessageSidebar = config.getBoolean(SIDEBAR + "." + ENABLE);
        int delaySidebar = config.getInt(SIDEBAR + "." + DELAY);
        messagesSidebar = config.getStringList(SIDEBAR + "." + MESSAGES);
        if (messagesSidebar.isEmpty()) {
            enableAutoMessageSidebar = false;
        }
        if (enableAutoMessageSidebar) {
            sideBarRunnable = new MessageSideBarRunnable(this);
            sideBarRunnable.runTaskTimer(LibsPlugin.getInstance(), 0L, 20L * delaySidebar);
        }
        loadFullSideBar();
    }


    private void loadFullSideBar() {
        final Config config = getConfig();
        // The full sidebar reads its messages, delay (default 10 seconds) and enable flag (default
        // false) from the full-sidebar section. Unlike the other two rotations, an empty message
        // list does not stop it from starting.
        fullMessagesSidebar = config.getOrSet(FULL_SIDEBAR + "." + MESSAGES, Collections.singletonList("ключи сообщения"));
        int delaySidebar = config.getOrSetNumber(FULL_SIDEBAR + "." + DELAY, 10).intValue();
        if (config.getOrSet(FULL_SIDEBAR + "." + ENABLE, false)) {
            fullSideBarRunnable = new FullMessageSideBarRunnable(this);
            fullSideBarRunnable.runTaskTimer(LibsPlugin.getInstance(), 0L, 20L * delaySidebar);
        }
    }

    @EventHandler
    public void onPlayerJoinEvent(final PlayerJoinEvent event) {
        // The field is null when the sidebar rotation is off, so this check doubles as the enabled
        // test. A joining player gets the current block at once instead of waiting for the next
        // run.
        if (sideBarRunnable != null) {
            sideBarRunnable.sendPlayer(Session.getSession(event.getPlayer()));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerChangeLang(final PlayerChangeLangMyEvent event) {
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
            // BukkitRunnable.cancel throws IllegalStateException if the task was never scheduled;
            // the exception is swallowed so the rest of the shutdown still runs.
            try {
                runnable.cancel();
            } catch (Exception ignore) {
            }
            runnable = null;
        }
        if (sideBarRunnable != null) {
            try {
                sideBarRunnable.cancel();
            } catch (Exception ignore) {
            }
            sideBarRunnable = null;
        }
        BukkitUtils.cancelTask(fullSideBarRunnable);
        fullSideBarRunnable = null;
    }

    @Override
    public void afterConfigReload() {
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
