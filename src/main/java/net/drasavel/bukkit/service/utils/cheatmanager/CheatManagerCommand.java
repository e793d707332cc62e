/*
 * Admin command, created only when a CheatManagerService bean exists, that dispatches on its first
 * argument to check, violate, ban or unban a named player through that service. check reports the
 * ban state together with the player's current score from calculate, and violate records a hit
 * under the check named in the third argument. Each subcommand looks the player up with
 * Session.getSession and replies with a not-found key when that returns null. A first argument
 * matching no case ends without any reply.
 */
package net.drasavel.bukkit.service.utils.cheatmanager;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.utils.cheatmanager.hacks.Check;
import net.drasavel.bukkit.service.utils.cheatmanager.hacks.CheckData;
import net.drasavel.core.api.Message;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(CheatManagerService.class)
@Component
public class CheatManagerCommand extends BukkitCommand {

    private final CheatManagerService cheatManagerService;

    protected CheatManagerCommand(CheatManagerService cheatManagerService) {
        super("cheatmanager", "drasavel.libs.command.cheatmanager");
        this.cheatManagerService = cheatManagerService;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        event.requireSize(1);

        switch (args[0]) {
            case "check": {
                event.requireSize(2);
                Session target = Session.getSession(args[1]);
                if (target == null) {
                    event.getSender().sendMessage("key:error.игрок_не_найден");
                    return;
                }
                // isBanned lifts a ban whose expiry has passed, so a stale entry reports as not
                // banned here.
                if (cheatManagerService.isBanned(target)) {
                    long expire = cheatManagerService.getUnbanTime(target);
                    // getUnbanTime returns 0 when the entry is gone or expired between the two
                    // calls, so that case gets the not-banned message too.
                    if (expire == 0) {
                        event.getSender().sendMessage(Message.getTranslationOrDefault("cheatmanager.not_banned", event.getSenderLang(),
                                "&cИгрок не забанен, VL: %vl%", "%vl%", String.format("%.2f", cheatManagerService.calculate(target))));
                    } else {
                        // %time% receives the milliseconds remaining until the expiry stored in
                        // the banned map.
                        event.getSender().sendMessage(Message.getTranslationOrDefault("cheatmanager.ban_info", event.getSenderLang(),
                                "&aИгрок забанен, VL: %vl%, разбан через %time%ms", "%vl%", String.format("%.2f", cheatManagerService.calculate(target)), "%time%", String.valueOf(expire - System.currentTimeMillis())));
                    }
                } else {
                    event.getSender().sendMessage(Message.getTranslationOrDefault("cheatmanager.not_banned", event.getSenderLang(),
                            "&cИгрок не забанен, VL: %vl%", "%vl%", String.format("%.2f", cheatManagerService.calculate(target))));
                }
                break;
            }
            case "violate": {
                event.requireSize(3);
                Session target = Session.getSession(args[1]);
                // An unknown check name yields null here and falls back to CheckData.UNKNOWN
                // below.
                Check check = CheckData.getByName(args[2]);
                if (target == null) {
                    event.getSender().sendMessage("key:error.игрок_не_найден");
                    return;
                }
                // "by command" appears as the info text in the service's log line; this overload
                // passes forceKick as false, so no ackick message is sent.
                cheatManagerService.violate(target, check == null ? CheckData.UNKNOWN : check, "by command");
                event.sendCompleted();
                break;
            }
            case "ban": {
                event.requireSize(2);
                Session target = Session.getSession(args[1]);
                if (target == null) {
                    event.getSender().sendMessage("key:error.игрок_не_найден");
                    return;
                }
                // ban publishes, stores, announces and kicks; the local banned map changes only
                // when the cheatmanager.ban subscriber receives the message.
                cheatManagerService.ban(target);
                event.sendCompleted();
                break;
            }
            case "unban": {
                event.requireSize(2);
                Session target = Session.getSession(args[1]);
                if (target == null) {
                    event.getSender().sendMessage("key:error.игрок_не_найден");
                    return;
                }
                // The service's own banned map is cleared by its cheatmanager.unban subscriber,
                // not by this call.
                cheatManagerService.unban(target);
                event.sendCompleted();
                break;
            }
        }
    }
}
