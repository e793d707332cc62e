/*
 * Handles the who command inside an async task. It looks up the named player, reads their last IP
 * and last-online time, and builds a translated report with display name, language and time since
 * last login. Each row in punishments matching the player's id or last IP is appended as its own
 * translated line: type, IP flag, when it was given, time left and total length. The whole text
 * then goes to the sender as one message.
 */
package net.drasavel.bukkit.service.punish;

import java.sql.Timestamp;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.DisplayNameService;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.PlayerService;
import net.drasavel.core.api.SQL;

import org.jooq.Record;
import org.jooq.Result;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WhoCommand extends BukkitCommand
{
    @Autowired
    private PlayerService playerService;
    @Autowired
    private DisplayNameService displayNameService;

    public WhoCommand() {
        super("who", "drasavel.libs.command.who");
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        event.requireSize(1);
        event.getSession();
        final String[] args = event.getArgs();
        AsyncScheduler.run(() ->
        {
            PlayerData playerData = this.playerService.getPlayer(args[0]);
            if (playerData != null)
            {
                Record record = SQL.getJooq().fetchOne("SELECT `last_ip`, `last_online` FROM `players` WHERE `id`=?", playerData.getId());

                String ip = record.get("last_ip", String.class);
                String displayName = this.displayNameService.getDisplayName(playerData.getId());
                // TimeUtils gets negated elapsed seconds, so a login 90 seconds ago is passed as
                // -(90000) / 1000 = -90.
                StringBuilder message = new StringBuilder(Message.getTranslation("command.who.main_info", event.getSession().getLang(),
                        "%name%", displayName, "%lang%", playerData.getLang().getName(),
                        "%last_login%", TimeUtils.displaySecond(-(System.currentTimeMillis() - record.get("last_online", Timestamp.class).getTime()) / 1000L, event.getSession().getLang())));
                // Rows are matched by id or last IP, so punishments of other accounts on the same
                // IP are listed too.
                Result<Record> punishments = SQL.getJooq().fetch("SELECT `cause`, `time`, `expires_on`, `player_ip`, `type` FROM `punishments` WHERE `player_id`=? OR `player_ip`=?",
                        playerData.getId(), ip);
                if (punishments.size() != 0)
                {
                    punishments.forEach(recordBan ->
                    {
                        long time = recordBan.get("time", Timestamp.class).getTime();
                        long expires_on = recordBan.get("expires_on", Timestamp.class).getTime();
                        // Rows with a player_ip value are marked IP and others get a dash. Time
                        // left is expires_on minus now in seconds, positive while the punishment
                        // lasts; for example, expiry in 2 h gives 7200. The length is expires_on
                        // minus time, so a 3-day punishment gives 259200.
                        String punishment = Message.getTranslation("command.who.punishment", event.getSession().getLang(),
                                "%punishment%", recordBan.get("type", String.class).toUpperCase(),
                                "%type%", recordBan.get("player_ip", String.class) == null ? "-" : "IP",
                                "%punished_when%", TimeUtils.displaySecond(-(System.currentTimeMillis() - time) / 1000L, event.getSession().getLang()),
                                "%punished_left%", TimeUtils.displaySecond(-(System.currentTimeMillis() - expires_on) / 1000L, event.getSession().getLang()),
                                "%punished_for%", TimeUtils.displaySecond((expires_on - time) / 1000L, event.getSession().getLang()));
                        message.append("\n").append(punishment);
                    });
                }
                // Sent as a single multi-line message from the async task.
                event.getSession().getPlayer().sendMessage(message.toString());
            }
            else
            {
                event.getSession().sendTranslation("command.who.not_found");
            }
        });
    }
}
