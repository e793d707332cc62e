/*
 * Keeps a case-insensitive registry of Content objects and refills it from four database tables.
 * reload runs once after Spring injects the bean (@PostConstruct) and again on each service
 * reload. It first removes the keys it loaded last time, then registers one Content per row of the
 * suffix, command, item and nested-content tables. A row that throws is skipped, and the other
 * rows still load. The static instance points at the bean that last ran reload.
 */
package net.drasavel.bukkit.service.content;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.api.ContentService;
import net.drasavel.bukkit.service.content.defaultcontents.CommandsContent;
import net.drasavel.bukkit.service.content.defaultcontents.ContentSuffixes;
import net.drasavel.bukkit.service.content.defaultcontents.ContentsContent;
import net.drasavel.bukkit.service.content.defaultcontents.ItemsContent;
import net.drasavel.bukkit.service.displayname.BukkitDisplayNameService;
import net.drasavel.bukkit.service.locale.LocaleService;
import net.drasavel.core.api.ReloadableService;
import net.drasavel.core.api.SQL;

import org.apache.commons.lang3.StringUtils;
import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DefaultContentService implements ContentService, ReloadableService {

	private final static Logger log = Logger.getLogger(DefaultContentService.class.getName());
	/**
	 * Stays null until reload has run once.
	 */
	private static DefaultContentService instance;

	@Autowired
	private LocaleService localeService;
	@Autowired
	private BukkitDisplayNameService bukkitDisplayNameService;

	/**
	 * Keyed by the lowercased content key, so a later registration with the same key replaces the
	 * earlier one.
	 */
	private final Map<String, Content> contents = new HashMap<>();
	/**
	 * Holds only keys loaded from the database, so a reload removes those and leaves content
	 * registered elsewhere, unless a database key matches it.
	 */
	private final List<String> custom = new LinkedList<>();

	@PostConstruct
	@Override
	public void reload() {
		instance = this;

		// Must run before custom is cleared, or the previous rows would stay registered alongside
		// the new ones.
		custom.forEach(this::unregisterContent);
		custom.clear();
		// A key is added to custom only after registerContent succeeds, so a failed row is neither
		// registered nor counted.
		for (Record record : SQL.getJooq().fetch("SELECT `key`, `suffix_id` FROM `content_suffixes`")) {
			try {
				String key = record.get("key", String.class);
				Integer suffixId = record.get("suffix_id", Integer.class);
				registerContent(new ContentSuffixes(key, suffixId));
				custom.add(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		for (Record record : SQL.getJooq().fetch("SELECT `key`, `name_key`, `commands` FROM `content_commands`")) {
			try {
				String key = record.get("key", String.class);
				// The whole text is trimmed, split on newlines, and each line is trimmed and
				// stripped of one leading slash. For example, " /give x\n/say hi" becomes ["give
				// x", "say hi"]. A blank line in the middle yields an empty command.
				List<String> commands = Stream.of(record.get("commands", String.class).trim().split("\n"))
						.map(String::trim)
						.map(s -> StringUtils.removeStart(s, "/"))
						.collect(Collectors.toList());
				registerContent(new CommandsContent(
						key,
						commands,
						record.get("name_key", String.class)
				));
				custom.add(key);
			} catch (Exception e) {
				log.severe(String.format("Ошибка загрузки параметра %s", record));
				e.printStackTrace();
			}
		}

		for (Record record : SQL.getJooq().fetch("SELECT `key`, `name_key`, `items` FROM `content_items`")) {
			try {
				String key = record.get("key", String.class);
				String itemsData = record.get("items", String.class);
				// The items column is parsed as configuration text, and the item list is read from
				// its "items" entry.
				BukkitConfig bukkitConfig = new BukkitConfig(itemsData);
				registerContent(new ItemsContent(
						key,
						bukkitConfig.getItemStackList("items"),
						record.get("name_key", String.class),
						localeService
				));
				custom.add(key);
			} catch (Exception e) {
				log.severe(String.format("Ошибка загрузки параметра %s", record));
				e.printStackTrace();
			}
		}

		for (Record record : SQL.getJooq().fetch("SELECT `key`, `name_key`, `contents`, `main_content` FROM `content_contents`")) {
			try {
				String key = record.get("key", String.class);
				// Line breaks are removed before splitting on commas, but the parts are not
				// trimmed, so "a, b" gives ["a", " b"].
				String data = record.get("contents", String.class).replace("\n", "").replace("\r", "");
				// This local list shadows the contents field.
				List<String> contents = Arrays.asList(data.split(","));
				registerContent(new ContentsContent(
						key,
						contents,
						record.get("main_content", String.class),
						record.get("name_key", String.class),
						this
				));
				custom.add(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The count is the number of rows that registered successfully across all four tables; a
		// key repeated in two tables is counted twice.
		log.info("Было загружено " + custom.size() + " кастомных вещей.");
	}

	@Override
	public void registerContent(Content content) {
		contents.put(content.getKey().toLowerCase(), content);
	}

	@Override
	public Content unregisterContent(String contentKey) {
		return contents.remove(contentKey.toLowerCase());
	}

	@Override
	public Content getContent(String contentKey) {
		return contents.get(contentKey.toLowerCase());
	}

	@Override
	public Collection<Content> getContents() {
		// Returns the map's live values view, so later registrations show up in it.
		return contents.values();
	}

	public static DefaultContentService getInstance() {
		return instance;
	}

	public BukkitDisplayNameService getBukkitDisplayNameService() {
		return bukkitDisplayNameService;
	}
}
