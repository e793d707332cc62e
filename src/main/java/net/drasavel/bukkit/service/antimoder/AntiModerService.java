/*
 * Acts on player joins when the joining player is in the moderator permission group and at least
 * max-moders other moderators are already online. Depending on the configured mode it warns them,
 * sends them to the hub or kicks them, and logs the action. onEnable reads enable, mode and
 * max-moders from the antimoder config and registers the command. afterConfigReload runs onDisable
 * and then onEnable so reloaded values take effect. setMode lets the command change the mode at
 * runtime, in both the config and the field that onJoin reads.
 */
package net.drasavel.bukkit.service.antimoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PermissionService;
import net.drasavel.core.api.PlayerLoggerService;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.springframework.stereotype.Service;

import static net.drasavel.bukkit.service.antimoder.Constants.ANTIMODER;
import static net.drasavel.bukkit.service.antimoder.Constants.SERVER_HAVE_MODERS;

@Service
public class AntiModerService extends ConfigurableService implements Listener {
    private final PlayerLoggerService loggerService;
    private final PermissionService permissionService;

    private boolean enable;
    private Integer mode;
    private Integer maxModers;
    /**
     * Scratch list that is rebuilt on every join; it holds the other online moderators counted for
     * the latest join, and only onJoin reads it.
     */
    private List<Session> moderators = new ArrayList<>();

    public AntiModerService(PlayerLoggerService loggerService,
                            PermissionService permissionService) {
        this.loggerService = loggerService;
        this.permissionService = permissionService;
    }

    @Override
    public String getConfigName() {
        return ANTIMODER;
    }

    @Override
    public void afterConfigReload() {
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        getConfig().setDescription(
                "Система кика недобросовестных модеров\n" +
                        "Режимы:\n" +
                        "0 - предупреждать при входе, если на сервере уже есть модер\n" +
                        "1 - кикаем при входе, если на серере уже есть модер\n" +
                        "2 - мегакикаем при входе, если на серере уже есть модер\n" +
                        "\n" +
                        "enable: true" +
                        "mode: 0\n" +
                        "max-moders: 1"
        );
        enable = getConfig().getOrSet("enable", true);
        mode = getConfig().getOrSet("mode", 0);
        maxModers = getConfig().getOrSet("max-moders", 1);
        BukkitUtils.registerCommand(new AntiModerCommand(this));
    }

    @PreDestroy
    public void onDisable() {
        BukkitUtils.unregisterCommand(new AntiModerCommand(this));
    }

    @EventHandler
    public void onJoin(final PlayerJoinEvent event) {
        if (enable) {
            final Session moder = Session.getSession(event.getPlayer());
            // A player without a session is ignored, and no moderators are counted.
            if (moder == null) return;
            moderators.clear();
            for (Player online : Bukkit.getOnlinePlayers()) {
                // The joining player is skipped so they do not count themselves. With max-moders
                // 1, a moderator who joins while one other moderator is online gives a size of 1,
                // and 1 >= 1 triggers the action.
                if (online.equals(event.getPlayer())) continue;
                final Session other = Session.getSession(online);
                if (other != null && isModer(other)) moderators.add(other);
            }
            if (isModer(moder) && moderators.size() >= maxModers) {
                // A mode other than 0, 1 or 2 matches no branch, so the moderator is let in
                // without any action or log entry.
                if (mode == Constants.Modes.MESSAGE) {
                    moder.sendTranslation(SERVER_HAVE_MODERS);
                    loggerService.log(moder.getId(), moder.getName() + " зашел на сервер, где уже есть модераторы");
                } else if (mode == Constants.Modes.TO_HUB) {
                    // The hub move works by making the player send /hub as chat.
                    moder.getPlayer().chat("/hub");
                    loggerService.log(moder.getId(), moder.getName() + " был выброшен в хаб, так как на сервере уже есть модераторы");
                } else if (mode == Constants.Modes.KICK) {
                    // The kick is run through Scheduler.run instead of directly inside the join
                    // handler, and its reason is translated into the moderator's language.
                    Scheduler.run(() -> event.getPlayer().kickPlayer(Message.getTranslation(SERVER_HAVE_MODERS, moder.getLang())));
                    loggerService.log(moder.getId(), moder.getName() + " был кикнут, так как на сервере уже есть модераторы");
                }
            }
        }
    }

    /**
     * A session counts as a moderator only when its permission groups contain one named exactly
     * moderator.
     */
    private boolean isModer(final Session session) {
        Set<String> groupsNames = permissionService.getGroupsNames(session.getId());
        return groupsNames.contains("moderator");
    }

    /**
     * Called by AntiModerCommand after its range check. Writing to both the config and the field
     * means the very next join uses the new mode. The caller then gets a confirmation with the
     * value, and the change is logged under their id.
     */
    void setMode(final Integer mode, final Session session) {
        getConfig().set("mode", mode);
        this.mode = mode;
        session.sendTranslation("успешно", "{value}", String.valueOf(mode));
        loggerService.log(session.getId(), "Set antimoder mode to " + mode);
    }
}
