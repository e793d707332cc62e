/*
 * Handles the coins admin command. With no arguments it shows help; otherwise the first argument,
 * matched without regard to case, picks check, add, take or set. Each branch resolves the player
 * through event.getPlayerData and then does the balance read or change, the display-name lookup
 * and the reply inside AsyncScheduler.run. Add, take and set accept current as the currency,
 * meaning ServerUtils.CURRENT_SERVER_NAME. After a change they publish a report to the Redis
 * channel bot-notify for players or bot-important for the console, and tab completion follows the
 * same argument positions.
 */
package net.drasavel.bukkit.service.gamesystems.coins;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.drasavel.bukkit.api.coins.CoinsService;
import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.DisplayNameService;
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
 * The command bean is only created when a CoinsService bean exists, since every branch depends on
 * it.
 */
@ConditionalOnBean(CoinsService.class)
@Component
public class CoinsCommand extends BukkitCommand {

	@Autowired private CoinsService coinsService;

	@Autowired private DisplayNameService displayNameService;

	@Autowired
	private DefaultCoinsService defaultCoinsService;

	/**
	 * These names fill the first tab-completion list and also decide whether positions 2 to 4 get
	 * any suggestion.
	 */
	private final List<String> subCommands = Arrays.asList("add", "take", "set",
		"check");

	public CoinsCommand() {
		super("coins", "drasavel.libs.command.coins");
	}

	@Override
	public Collection<String> tab(CommandEvent event) {
		String[] args = event.getArgs();
		CommandSender sender = event.getSender();
		// Position 1 offers the sub-commands; positions 2 to 4 respond only when the lower-cased
		// first argument is one of them, and anything else returns null.
		if (args.length == 1) {
			return subCommands;
		} else if (args.length == 2 && subCommands.contains(args[0].toLowerCase())) {
			// The map values are copied into a new list, so appending current leaves the service's
			// id-to-name map untouched.
			List<String> collect = new ArrayList<>(defaultCoinsService.getIdCoinsNameMap().values());
			collect.add("current");
			return collect;
		} else if (args.length == 3 && subCommands.contains(args[0].toLowerCase())) {
			return event.defaultTabComplete();
		} else if (args.length == 4 && subCommands.contains(args[0].toLowerCase())) {
			// At the amount position nothing is suggested; the sender gets a translation-keyed
			// hint message and the method falls through to return null.
			sender.sendMessage("key:подсказка_введите_число");
		}
		return null;
	}

	@Override
	public void execute(CommandEvent event) {
		String[] args = event.getArgs();
		CommandSender sender = event.getSender();
		if (args.length == 0) {
			sendCommandHelp(event.getSession());
			return;
		}

		if (args[0].equalsIgnoreCase("check")) {
			// The size is checked before args[1] is read.
			event.requireSize(2);
			event.getPlayerData(args[1], (playerData) -> AsyncScheduler.run(() -> {
				StringBuilder text = new StringBuilder();
				text.append("§eCoins ").append(playerData.getName()).append(": \n");
				// There is one line per known currency, each with its own coinsService.getCoins
				// call, all assembled in the scheduled task before a single message is sent.
				for (String coinsName : defaultCoinsService.getIdCoinsNameMap().values()) {
					text.append("  §7").append(coinsName).append(": ").append(coinsService.getCoins(playerData.getId(), coinsName)).append("\n");
				}
				sender.sendMessage(text.toString());
			}));
			return;
		}
		if (args[0].equalsIgnoreCase("add")) {
			event.requireSize(4);
			// The currency argument is lower-cased inside args itself before the current test, so
			// CURRENT and current both select the server's own currency.
			args[1] = args[1].toLowerCase();
			String type = args[1].equals("current") ? ServerUtils.CURRENT_SERVER_NAME : args[1];
			// This is reached only when current was given and CURRENT_SERVER_NAME is null; a
			// not-found reply is sent instead of changing anything.
			if (type == null) {
				event.sendValueNotFound(args[1]);
				return;
			}
			event.getPlayerData(args[2], playerData -> {
				// The amount is parsed inside the player-lookup callback, before the change is
				// scheduled.
				int coins = event.parseInt(args[3]);
				AsyncScheduler.run(() -> {
					coinsService.addCoins(playerData.getId(), type, coins);
					String name = displayNameService.getDisplayName(playerData.getId());
					sender.sendMessage(Message.getTranslation("монеты_выданы", event.getSenderLang(),
						"%player%", name, "{coins}",
						CoinsUtils.display(event.getSenderLang(), coins, true, type)));
					// The console is detected by identity with Bukkit's console sender; any other
					// sender is reported by session name.
					String who = event.getSender() == Bukkit.getConsoleSender() ? "CONSOLE" : event.getSession().getName();
					if (!who.equals("CONSOLE")) {
						// Additions by players go to bot-notify and additions by the console to
						// bot-important; the report always formats the amount with Lang.RU,
						// whatever the sender's language.
						Redis.getJedis().publish("bot-notify", "[" + ServerUtils.CURRENT_SERVER_NAME + "] "+ who + " выдал игроку " + playerData.getName() + " монеты " + CoinsUtils.display(Lang.RU, coins, true, type));
					} else {
						Redis.getJedis().publish("bot-important", "[" + ServerUtils.CURRENT_SERVER_NAME + "] "+ who + " выдал игроку " + playerData.getName() + " монеты " + CoinsUtils.display(Lang.RU, coins, true, type));
					}
				});
			});
			return;
		}
		if (args[0].equalsIgnoreCase("take")) {
			event.requireSize(4);
			// Because of the in-place lower-casing, the /coins line published below echoes the
			// lowered currency, and current appears literally rather than as the resolved server
			// name.
			args[1] = args[1].toLowerCase();
			String type = args[1].equals("current") ? ServerUtils.CURRENT_SERVER_NAME : args[1];
			if (type == null) {
				event.sendValueNotFound(args[1]);
				return;
			}
			event.getPlayerData(args[2], playerData -> {
				int coins = event.parseInt(args[3]);
				AsyncScheduler.run(() -> {
					coinsService.takeCoins(playerData.getId(), type, coins);
					String name = displayNameService.getDisplayName(playerData.getId());
					sender.sendMessage(Message.getTranslation("монеты_забрали", event.getSenderLang(),
						"%player%", name, "{coins}",
						CoinsUtils.display(event.getSenderLang(), coins, true, type)));
					String who = event.getSender() == Bukkit.getConsoleSender() ? "CONSOLE" : event.getSession().getName();
					if (!who.equals("CONSOLE")) {
						// Unlike add, take reports through inform and informImportant with the
						// joined raw arguments rather than a formatted amount.
						inform("[" + ServerUtils.CURRENT_SERVER_NAME + "] "+ who + " выполнил команду /coins " + String.join(" ", args));
					} else {
						informImportant("[" + ServerUtils.CURRENT_SERVER_NAME + "] "+ who + " выполнил команду /coins " + String.join(" ", args));
					}
				});
			});
			return;
		}
		if (args[0].equalsIgnoreCase("set")) {
			event.requireSize(4);
			args[1] = args[1].toLowerCase();
			String coinsName = args[1].equals("current") ? ServerUtils.CURRENT_SERVER_NAME : args[1];
			if (coinsName == null) {
				event.sendValueNotFound(args[1]);
				return;
			}
			event.getPlayerData(args[2], playerData -> {
				int coins = event.parseInt(args[3]);
				AsyncScheduler.run(() -> {
					// This sets an absolute balance, so the reply shows the new amount, not the
					// difference from the old one.
					coinsService.setCoins(playerData.getId(), coinsName, coins);
					String name = displayNameService.getDisplayName(playerData.getId());
					sender.sendMessage(Message.getTranslation("монеты_установлены", event.getSenderLang(),
						"%player%", name, "{coins}",
						CoinsUtils.display(event.getSenderLang(), coins, true, coinsName)));
					String who = event.getSender() == Bukkit.getConsoleSender() ? "CONSOLE" : event.getSession().getName();
					if (!who.equals("CONSOLE")) {
						inform("[" + ServerUtils.CURRENT_SERVER_NAME + "] "+ who + " выполнил команду /coins " + String.join(" ", args));
					} else {
						informImportant("[" + ServerUtils.CURRENT_SERVER_NAME + "] "+ who + " выполнил команду /coins " + String.join(" ", args));
					}
				});
			});
			return;
		}
	}

	/**
	 * Both helpers publish a plain string through Redis.getJedis(): this one to bot-notify,
	 * informImportant to bot-important.
	 */
	public void inform(String message) {
		Redis.getJedis().publish("bot-notify", message);
	}

	public void informImportant(String message) {
		Redis.getJedis().publish("bot-important", message);
	}
}
