/*
 * Gives a content entry to a player. With a key and a player name it resolves that player's data;
 * with only a key it targets the sender, who must then be a player. Both branches look up the
 * content, call give with the player's id, log the grant, tell the sender and publish a notice to
 * a Redis channel. Tab completion offers content keys first, then the default completion for the
 * player argument.
 */
package net.drasavel.bukkit.service.gamesystems.content;

import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(ContentService.class)
@Component
public class GiveContentCommand extends BukkitCommand {

    private static final Logger log = Logger.getLogger(GiveContentCommand.class.getName());

    /**
     * Typed as the ContentService interface, so lookups go to whichever bean implements it.
     */
    @Autowired
    private ContentService contentService;

    public GiveContentCommand() {
        super("givecontent", "drasavel.libs.command.givecontent");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        var args = event.getArgs();
        if (args.length == 1) {
            return Collections2.transform(contentService.getContents(), Content::getKey);
        }
        if (args.length == 2) {
            return event.defaultTabComplete();
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        var args = event.getArgs();
        CommandSender sender = event.getSender();

        // Without arguments only a usage line is sent; three or more arguments match neither
        // branch below, so nothing happens.
        if (args.length == 0) {
            sender.sendMessage("§4/givecontent [content] [player]");
            return;
        }

        if (args.length == 2) {
            // The content lookup and all the remaining work run inside the callback, once the
            // named player's data has been resolved.
            event.getPlayerData(args[1], playerData -> {
                var content = (contentService).getContent(args[0]);

                if (content == null) {
                    log.severe("Не удалось выдать '" + (args[0]) + "' игроку " + (playerData) + " т.к. такого контента нет.");
                    // An unknown key is logged and reported to the sender, and nothing is given.
                    event.sendValueNotFound(args[0]);
                } else {
                    // Content is granted by player id, not by name.
                    content.give(playerData.getId());

                    // The log uses the Russian name, while the message to the sender uses the
                    // sender's own language.
                    log.info("Игроку " + playerData + " был выдан контент '" + content.getName(Lang.RU) + "' (key = " + (args[0]) + ").");
                    event.getSender().sendMessage(Message.getTranslation("контент_выдан", event.getSenderLang(), "%key%", content.getName(event.getSenderLang()), "%player%", playerData.getName()));
                    // The console is told apart by identity with Bukkit's console sender; any
                    // other sender is named by its session.
                    String who = event.getSender() == Bukkit.getConsoleSender() ? "CONSOLE" : event.getSession().getName();
                    // Grants by players go to bot-notify and grants from the console go to
                    // bot-important; the publish is handed to AsyncScheduler instead of being made
                    // inline.
                    if (!who.equals("CONSOLE")) {
                        AsyncScheduler.run(() -> {
                            Redis.getJedis().publish("bot-notify", "["+ServerUtils.CURRENT_SERVER_NAME + "] " + who + " выдал игроку " + playerData.getName() + " контент + " + content.getName(Lang.RU));
                        });
                    } else {
                        AsyncScheduler.run(() -> {
                            Redis.getJedis().publish("bot-important", "["+ServerUtils.CURRENT_SERVER_NAME + "] " + who + " выдал игроку " + playerData.getName() + " контент + " + content.getName(Lang.RU));
                        });
                    }

                }
            });
        }

        if (args.length == 1) {
            // The sender must be a player here, because the target is the sender's own name.
            event.requireSenderPlayer();
            var session = event.getSession();
            // Same steps as the two-argument branch, applied to the sender's own player data.
            event.getPlayerData(session.getPlayer().getName(), playerData -> {

                var content = contentService.getContent(args[0]);
                if (content == null) {
                    event.sendValueNotFound(args[0]);
                    log.severe("Не удалось выдать '" + (args[0]) + "' игроку " + (playerData) + " т.к. такого контента нет.");
                } else {
                    content.give(playerData.getId());
                    log.info("Игроку " + playerData + " был выдан контент '" + content.getName(Lang.RU) + "' (key = " + (args[0]) + ").");
                    event.getSender().sendMessage(Message.getTranslation("контент_выдан", event.getSenderLang(), "%key%", content.getName(event.getSenderLang()), "%player%", playerData.getName()));

                    String who = event.getSender() == Bukkit.getConsoleSender() ? "CONSOLE" : event.getSession().getName();
                    if (!who.equals("CONSOLE")) {
                        AsyncScheduler.run(() -> {
                            Redis.getJedis().publish("bot-notify", "["+ServerUtils.CURRENT_SERVER_NAME + "] " + who + " выдал игроку " + playerData.getName() + " контент + " + content.getName(Lang.RU));
                        });
                    } else {
                        AsyncScheduler.run(() -> {
                            Redis.getJedis().publish("bot-important", "["+ServerUtils.CURRENT_SERVER_NAME + "] " + who + " выдал игроку " + playerData.getName() + " контент + " + content.getName(Lang.RU));
                        });
                    }
                }
            });
        }
    }

}
