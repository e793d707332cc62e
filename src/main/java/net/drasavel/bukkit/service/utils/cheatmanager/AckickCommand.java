/*
 * Handles the ackick command by resolving the named player's session and taking the remaining
 * arguments as the kick reason. It fires a cancellable ExecuteEvent through Bukkit so listeners
 * can veto the kick or replace the reason. If no listener cancels it, the final reason is
 * published with the session id on the Redis "ackick" channel off the main thread. Otherwise the
 * sender is told the command was cancelled.
 */
package net.drasavel.bukkit.service.utils.cheatmanager;

import java.util.logging.Logger;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Redis;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.springframework.stereotype.Component;

@Component
public class AckickCommand extends BukkitCommand {

    private static final Logger log = Logger.getLogger(AckickCommand.class.getName());

    public AckickCommand() {
        // Command name and the permission node the base command checks.
        super("ackick", "drasavel.libs.command.ackick");
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        // At least one argument is needed before args[0] is read as the player name.
        event.requireSize(1);
        Session session = event.getSession(args[0]);

        // joinArguments(1) turns everything after the player name into the reason, so "/ackick Bob
        // fly hack" gives "fly hack".
        ExecuteEvent ackickEvent = new ExecuteEvent(session, event.joinArguments(1));

        // callEvent runs all listeners before returning, so cancellation and any replaced reason
        // are visible on the next line.
        Bukkit.getPluginManager().callEvent(ackickEvent);

        if (!ackickEvent.isCancelled()) {
            log.info("[/ackick] Кикаем игрока " + session.getName() + " за " + ackickEvent.getKickReason());
            event.getSender().sendMessage("§aКикаем игрока...");

            // The reason comes from the event, not the raw arguments, because a listener may have
            // changed it with the setter; the payload is id☭reason.
            AsyncScheduler.run(() -> Redis.getJedis().publish("ackick", session.getId() + "☭" + ackickEvent.getKickReason()));
        } else {
            log.info("[/ackick] Кик игрока " + session.getName() + " за " + ackickEvent.getKickReason() + " отменен.");
            event.getSender().sendMessage("§cКоманда отменена ивентом.");
        }
    }

    @Getter
    @Setter
    @ToString
    public static class ExecuteEvent extends Event implements Cancellable {
        private Session session;
        private String kickReason;

        /**
         * Bukkit needs one HandlerList per event class, returned both from the static
         * getHandlerList and from getHandlers.
         */
        private static HandlerList handlers = new HandlerList();

        private boolean cancelled = false;
        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void setCancelled(boolean b) {
            this.cancelled = b;
        }

        public static HandlerList getHandlerList() {
            return handlers;
        }

        @Override
        public HandlerList getHandlers() {
            return handlers;
        }

        public ExecuteEvent(Session session, String kickReason) {
            this.session = session;
            this.kickReason = kickReason;
        }
    }

}
