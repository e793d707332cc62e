/*
 * Implements the givecontent command, which hands a registered Content to a player. With two
 * arguments the second one names the target player; with one argument the sender must be a player
 * and receives the content. In both cases the content is looked up inside the getPlayerData
 * callback, then given by player id, logged, and confirmed to the sender with a translated
 * message. A notice is then published to a Redis channel on AsyncScheduler, and the channel
 * depends on whether the console issued the command.
 */
package net.drasavel.bukkit.service.content;

import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.api.ContentService;
import net.drasavel.bukkit.api.Session;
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

/**
 * The command bean is created only when a ContentService bean exists.
 */
@ConditionalOnBean(ContentService.class)
@Component
public class GiveContentCommand extends BukkitCommand {

	private final static Logger log = Logger.getLogger(GiveContentCommand.class.getName());

	@Autowired
	private ContentService contentService;

	public GiveContentCommand() {
		super("givecontent", "drasavel.libs.command.givecontent", "content");
	}

	@Override
	public Collection<String> tab(CommandEvent event) {
		String[] args = event.getArgs();
		if (args.length == 1) {
			// Completes the first argument from the keys as the contents report them, not in their
			// lowercased map form.
			return Collections2.transform(contentService.getContents(), Content::getKey);
		} else if (args.length == 2) {
			return event.defaultTabComplete();
		}
		// From the third argument onward no completions are offered.
		return null;
	}

	@Override
	public void execute(CommandEvent event) {
		String[] args = event.getArgs();
		CommandSender sender = event.getSender();

		// With no arguments, the sender gets a usage line and nothing is given.
		if (args.length == 0) {
			sender.sendMessage("§4/givecontent [content] [player]");
			return;
		}

		// With three or more arguments, neither this branch nor the one-argument branch matches,
		// so the command does nothing.
		if (args.length == 2) {
			event.getPlayerData(args[1], playerId -> {
				Content content = contentService.getContent(args[0]);
				// An unknown key is logged and reported to the sender, and no content is given.
				if (content == null) {
					log.severe("Не удалось выдать '" + args[0] + "' игроку " + playerId + " т.к. такого контента нет.");
					event.sendValueNotFound(args[0]);
				} else {
					content.give(playerId.getId());
					log.info("Игроку " + playerId + " был выдан контент '" + content.getName(Lang.RU) + "' (key = " + args[0] + ").");
					event.getSender().sendMessage(
							Message.getTranslation(
									"контент_выдан",
									event.getSenderLang(),
									"%key%",
									content.getName(event.getSenderLang()),
									"%player%",
									playerId.getName()
							)
					);

					// Console senders are labelled CONSOLE; every other sender is named by its
					// session.
					String who = (event.getSender() == Bukkit.getConsoleSender()) ? "CONSOLE" : event.getSession().getName();

					// Player senders publish to bot-notify and the console publishes to
					// bot-important; the message text is the same in both cases.
					if(!who.equals("CONSOLE")){
						AsyncScheduler.run(() -> {
							Redis.getJedis().publish(
									"bot-notify",
									"[" + ServerUtils.CURRENT_SERVER_NAME + "] " + who + " выдал игроку " + playerId.getName() + " контент + " + content.getName(Lang.RU)
							);
						});
					}
					else {
						AsyncScheduler.run(() -> {
							Redis.getJedis().publish(
									"bot-important",
									"[" + ServerUtils.CURRENT_SERVER_NAME + "] " + who + " выдал игроку " + playerId.getName() + " контент + " + content.getName(Lang.RU)
							);
						});
					}

				}
			});
		}

		// Here the sender gives the content to itself, so the sender must be a player before its
		// session is used.
		if (args.length == 1) {
			event.requireSenderPlayer();
			Session session = event.getSession();
			event.getPlayerData(
					session.getPlayer().getName(),
					playerId -> {
						Content content = contentService.getContent(args[0]);
						if (content == null) {
							event.sendValueNotFound(args[0]);
							log.severe("Не удалось выдать '" + args[0] + "' игроку " + playerId + " т.к. такого контента нет.");
						} else {
							content.give(playerId.getId());
							log.info("Игроку " + playerId + " был выдан контент '" + content.getName(Lang.RU) + "' (key = " + args[0] + ").");
							event.getSender().sendMessage(
									Message.getTranslation(
											"контент_выдан",
											event.getSenderLang(),
											"%key%",
											content.getName(event.getSenderLang()),
											"%player%",
											playerId.getName()
									)
							);

							// Reuses the same sender label and channel choice as the two-argument
							// branch.
							String who = (event.getSender() == Bukkit.getConsoleSender()) ? "CONSOLE" : event.getSession().getName();

							if(!who.equals("CONSOLE")){
								AsyncScheduler.run(() -> {
									Redis.getJedis().publish(
											"bot-notify",
											"[" + ServerUtils.CURRENT_SERVER_NAME + "] " + who + " выдал игроку " + playerId.getName() + " контент + " + content.getName(Lang.RU)
									);
								});
							}
							else {
								AsyncScheduler.run(() -> {
									Redis.getJedis().publish(
											"bot-important",
											"[" + ServerUtils.CURRENT_SERVER_NAME + "] " + who + " выдал игроку " + playerId.getName() + " контент + " + content.getName(Lang.RU)
									);
								});
							}

						}
					}
			);
		}
	}

}
