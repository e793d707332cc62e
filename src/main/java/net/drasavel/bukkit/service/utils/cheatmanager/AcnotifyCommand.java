/*
 * With no arguments, a player sender toggles their own anticheat notifications by publishing their
 * session id to "acnotify-toggle". With arguments, a sender holding the extra report permission
 * publishes an AnticheatNotificationPacket marking the named player as suspected for a reason;
 * both publishes run on the async scheduler.
 */
package net.drasavel.bukkit.service.utils.cheatmanager;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.AnticheatNotificationPacket;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Redis;

import org.springframework.stereotype.Component;

@Component
public class AcnotifyCommand extends BukkitCommand {

    public AcnotifyCommand() {
        super("acnotify", "drasavel.libs.command.acnotify");
    }

    @Override
    public void execute(CommandEvent event) {
        if (event.getArgs().length == 0) {
            event.requireSenderPlayer();

            // Просто переключаем уведомление
            AsyncScheduler.run(() -> Redis.getJedis().publish("acnotify-toggle", String.valueOf(event.getSession().getId())));
        } else {
            event.requirePermission("drasavel.libs.command.acnotify.report");
            String[] args = event.getArgs();
            // & is turned into the § colour prefix, so "&cfly" becomes "§cfly" in the
            // notification.
            String reason = event.arg(1).replace("&", "§");

            // The session is resolved here, before scheduling, so the async task only captures the
            // result.
            Session session = event.getSession(args[0]);
            // Публикуем в редис о том что игрок заподозрен с причиной
            AsyncScheduler.run(() -> Redis.getJedis().publish(AnticheatNotificationPacket.CHANNEL, new AnticheatNotificationPacket(session.getId(), reason).serialize()));
        }
    }
}
