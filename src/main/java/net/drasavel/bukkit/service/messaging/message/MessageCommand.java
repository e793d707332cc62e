/*
 * Provides a permission-guarded command with two subcommands for message translations. reload
 * reloads the service config, then reloads the messages and reports per-language modified, added
 * and removed counts through a callback. export reads the keys whose use count is above zero and
 * looks up their text in the messages table. It then rewrites the formatting codes and writes the
 * key-to-text map as YAML into the plugin data folder.
 */
package net.drasavel.bukkit.service.messaging.message;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.SQL;
import net.drasavel.core.service.message.DefaultMessageService;
import net.drasavel.core.service.message.ReloadLangStatistic;
import net.drasavel.core.util.ChatComponentUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.bukkit.command.CommandSender;
import org.springframework.stereotype.Component;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

@Component
public class MessageCommand extends BukkitCommand {
	private List<String> arguments = Arrays.asList("notfound", "reload");
	private final DefaultMessageService messageService;

	public MessageCommand(DefaultMessageService messageService) {
		super("message", "drasavel.libs.command.message");
		this.messageService = messageService;
	}

	/**
	 * Suggests the subcommand names for the first argument and the two reload flags for any later
	 * argument after reload; everything else gets null.
	 */
	@Override
	public Collection<String> tab(CommandEvent event) {
		String[] args = event.getArgs();
		if (args.length == 1) {
			return Arrays.asList("reload", "export");
		}
		if (args.length >= 2 && args[0].equalsIgnoreCase("reload")) {
			return Arrays.asList("-local", "-upload");
		}
		return null;
	}

	@Override
	public void execute(CommandEvent event) {
		String[] args = event.getArgs();
		CommandSender sender = event.getSender();
		if (args.length == 0) {
			sender.sendMessage("§e=========[Сообщения]=========");
			sender.sendMessage("§4/message reload <-local/-upload> §7- перезагрузить сообщения,\n" +
					"         §7-local - не обновлять сообщения с weblate, загрузить из файлов Lins/message/*.yml \n" +
					"         §7-upload - отправить исходные сообщения из базы на weblate \n" +
					"§4/message export §7- экспортировать исходные сообщения из базы в файл");
			return;
		}
		args[0] = args[0].toLowerCase();
		if ("reload".equalsIgnoreCase(args[0])) {
			// The flags are matched exactly and anywhere in the arguments, so -local and -upload
			// can be combined in any order.
			boolean sync = ArrayUtils.contains(event.getArgs(), "-upload");
			boolean local = ArrayUtils.contains(event.getArgs(), "-local");
			sender.sendMessage("§aПерезагружаем сообщения..." +
					(local ? " (из локальных файлов)" : "") +
					(sync ? " (с обновлением исходных сообщений на weblate)" : ""));
			// The config is reloaded before the messages, and the first flag passed on is the
			// inverse of -local.
			messageService.getConfig().reload();
			messageService.reload(!local, sync, statsMap -> {
				sender.sendMessage("§aСообщения перезагрузили, изменения:");
				boolean any = false;
				for (Lang lang : Lang.getValues()) {
					ReloadLangStatistic stats = statsMap.get(lang);
					// Languages with all three counts at zero are skipped. The others get one line
					// with only their non-zero counts, in the order modified, added, removed; for
					// example, 2 modified and 1 removed gives "<lang>: 2 изменено, 1 удалено".
					if (stats.getAdded() > 0 || stats.getRemoved() > 0 || stats.getModified() > 0) {
						any = true;
						StringBuilder builder = new StringBuilder();
						builder.append("§7  ").append(lang).append(": ");
						boolean needSeparator = false;
						if (stats.getModified() > 0) {
							builder.append(stats.getModified()).append(" изменено");
							needSeparator = true;
						}
						if (stats.getAdded() > 0) {
							if (needSeparator) builder.append(", ");
							builder.append(stats.getAdded()).append(" добавлено");
							needSeparator = true;
						}
						if (stats.getRemoved() > 0) {
							if (needSeparator) builder.append(", ");
							builder.append(stats.getRemoved()).append(" удалено");
						}
						sender.sendMessage(builder.toString());
					}
				}
				// any records whether a language line was sent, so the no-changes line appears
				// only when every language was skipped.
				if (!any) sender.sendMessage("§7  Изменений нет.");
			});
		} else if ("export".equalsIgnoreCase(args[0])) {
			Map<String, String> messages = new LinkedHashMap<>();
			// Both queries pass keys through fixKey, so a used key matches its text even if the
			// tables differ in case or color codes.
			List<String> keys = SQL.getJooq().fetch("SELECT * FROM message_uses where count > 0")
					.map(record -> fixKey(record.get("key", String.class)));
			Map<String, String> allMessages = new HashMap<>();
			// Rows whose keys become equal after fixKey overwrite each other, and the row read
			// last wins.
			SQL.getJooq().fetch("SELECT * FROM messages").forEach(record -> {
				String key = record.get("key", String.class);
				key = fixKey(key);
				String message = record.get("message", String.class);
				allMessages.put(key, message);
			});
			// The keys are sorted alphabetically and put into a LinkedHashMap, so the YAML lists
			// them in that order.
			keys = new ArrayList<>(keys);
			keys.sort(String::compareTo);
			for (String key : keys) {
				// Empty keys are left out, as are missing or blank texts and texts that contain "'
				// not found".
				if (key.isEmpty()) continue;
				String message = allMessages.get(key);
				if (StringUtils.isBlank(message)) continue;
				if (message.contains("' not found")) continue;
				// The rewrite runs in this order: remove carriage returns, turn literal
				// backslash-n into real newlines, add §r between a space and a newline, turn §
				// into &, and append &r after a trailing space. For example, "Hi \nyou " becomes
				// "Hi &r\nyou &r".
				message = message.replace("\r", "");
				message = message.replace("\\n", "\n");
				message = message.replace(" \n", " §r\n");
				message = message.replace("§", "&");
				if (message.endsWith(" ")) message += "&r";
				messages.put(key, message);
			}
			DumperOptions yamlOptions = new DumperOptions();
			Yaml yaml = new Yaml(yamlOptions);
			String dump = yaml.dump(messages);
			File file = new File(LibsPlugin.getInstance().getDataFolder(), "message_export.yml");
			try {
				// The file is written as UTF-8 and overwrites any earlier export. On failure the
				// sender gets the path, and the method returns before the success line.
				FileUtils.writeStringToFile(file, dump, StandardCharsets.UTF_8);
			} catch (IOException e) {
				e.printStackTrace();
				event.getSender().sendMessage("§cНе удалось сохранить файл " + file.getAbsolutePath());
				return;
			}
			event.getSender().sendMessage("§aУспешно, сохранено в файл " + file.getAbsolutePath());
		} else {
			event.sendArgumentNotFound();
		}
	}

	/**
	 * Lowercases a key and strips its color codes, so keys that differ only in case or color
	 * collapse to one entry.
	 */
	private String fixKey(String key) {
		key = key.toLowerCase();
		key = ChatComponentUtils.removeColors(key);
		return key;
	}

}
