/*
 * Reads enable, mode and max-moders from its config on startup and registers the antimoder
 * command; a config reload runs the disable step and then the enable step. Join and quit handlers
 * keep an in-memory list of sessions whose permission groups include "moderator". A join that
 * pushes the list past max-moders triggers the configured mode: a chat warning, a forced /hub
 * command, or a kick passed to Scheduler. Each of these actions is logged through
 * PlayerLoggerService, and setMode changes the mode at runtime.
 */
package net.drasavel.bukkit.service.staff.moder.antimoder;

import static net.drasavel.bukkit.service.staff.moder.antimoder.Constants.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.staff.moder.antimoder.Constants.Modes;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PermissionService;
import net.drasavel.core.api.PlayerLoggerService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.springframework.stereotype.Service;

/**
 * Warns or removes moderators who join a server that already has moderators.
 */
@Service
public class AntiModerService extends ConfigurableService implements Listener {
    private final PlayerLoggerService loggerService;
    private final PermissionService permissionService;

    private boolean enable;
    private Integer mode;
    private Integer maxModers;
    /**
     * Moderator sessions in join order; the join handler fills it and the quit handler empties it.
     */
    private List<Session> moderators = new ArrayList<>();

    public AntiModerService(PlayerLoggerService loggerService, PermissionService permissionService) {
        this.loggerService = loggerService;
        this.permissionService = permissionService;
    }

    @Override
    public String getConfigName() {
        return ANTIMODER;
    }

    @Override
    public void afterConfigReload() {
        // The disable step runs first so the command registration is undone before onEnable
        // registers a new command and rereads all three values.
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
                        "enable: truemode: 0\n" +
                        "max-moders: 1");

        // The defaults are enable true, mode 0 (message only) and max-moders 1.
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
    public void onJoin(PlayerJoinEvent event) {
        if (enable) {
            Session moder = Session.getSession(event.getPlayer());
            if (moder == null) {
                return;
            }

            if (isModer(moder)) {
                // The newcomer is added before the limit check, so the count includes them. With
                // max-moders 1, the first moderator makes the size 1 and passes; the second makes
                // it 2, which is over 1, so the mode is applied to the second moderator.
                moderators.add(moder);

                if (moderators.size() > maxModers) {
                    // mode is an Integer compared with short constants, so both sides are compared
                    // as int values. A mode outside 0 to 2 matches no branch, and the moderator
                    // gets no action.
                    if (mode == Modes.MESSAGE) {
                        moder.sendTranslation(SERVER_HAVE_MODERS);
                        loggerService.log(moder.getId(), moder.getName() + " зашел на сервер, где уже есть модераторы");
                        return;
                    }
                    if (mode == Modes.TO_HUB) {
                        // Chat text starting with a slash makes the player run /hub as a command.
                        moder.getPlayer().chat("/hub");
                        loggerService.log(moder.getId(), moder.getName() + "был выброшен в хаб, так как на сервере уже есть модераторы");
                        return;
                    }
                    if (mode == Modes.KICK) {
                        // The kick is passed to Scheduler.run rather than called here, and its
                        // message is translated into the moderator's language.
                        Scheduler.run(() -> event.getPlayer().kickPlayer(Message.getTranslation(SERVER_HAVE_MODERS, moder.getLang())));
                        loggerService.log(moder.getId(), moder.getName() + " был кикнут, так как на сервере уже есть модераторы");
                        return;
                    }
                }
            }
        }
    }

    @EventHandler
    public void onLeave(PlayerQuitEvent event) {
        if (enable) {
            Session moder = Session.getSession(event.getPlayer());
            if (moder == null) {
                return;
            }

            if (isModer(moder)) {
                // Groups are read again at quit, so only sessions still in the moderator group are
                // removed from the list.
                moderators.remove(moder);
            }
        }
    }

    /**
     * Moderator status comes only from the group name "moderator" in the groups PermissionService
     * returns for the session id.
     */
    private boolean isModer(Session session) {
        Set<String> groupsNames = permissionService.getGroupsNames(session.getId());
        return groupsNames.contains("moderator");
    }

    /**
     * Called by AntiModerCommand after its 0 to 2 range check. It saves the mode to config and
     * updates the field, so the next join uses the new mode without a reload; enable and
     * max-moders stay unchanged.
     */
    void setMode(Integer mode, Session session) {
        getConfig().set("mode", mode);
        this.mode = mode;
        session.sendTranslation("успешно", "{value}", String.valueOf(mode));
        loggerService.log(session.getId(), "Set antimoder mode to " + mode);
    }
}
