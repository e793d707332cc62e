/*
 * Keeps an in-memory registry of content keyed by lower-cased key, and loads custom entries from
 * four database tables on each reload. Reload first drops the keys it loaded last time, then reads
 * suffixes, commands, items and contents in that order. Because of that order, a key found in two
 * tables ends up bound to the later one. The commands use this registry for lookups, and use the
 * create, remove and prize methods to change stored rows or item prizes. The static instance is
 * set on reload, so getInstance returns null before the first one.
 */
package net.drasavel.bukkit.service.gamesystems.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.service.gamesystems.content.defaultcontents.ContentCommands;
import net.drasavel.bukkit.service.gamesystems.content.defaultcontents.ContentContents;
import net.drasavel.bukkit.service.gamesystems.content.defaultcontents.ContentExperience;
import net.drasavel.bukkit.service.gamesystems.content.defaultcontents.ContentItems;
import net.drasavel.bukkit.service.gamesystems.content.defaultcontents.ContentMultipliers;
import net.drasavel.bukkit.service.gamesystems.content.defaultcontents.ContentSuffixes;
import net.drasavel.bukkit.service.messaging.locale.LocaleService;
import net.drasavel.bukkit.service.player.displayname.BukkitDisplayNameService;
import net.drasavel.core.api.ReloadableService;
import net.drasavel.core.api.SQL;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.block.Chest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DefaultContentService implements ContentService, ReloadableService {

    private static final Logger log = Logger.getLogger(DefaultContentService.class.getName());

    private static DefaultContentService instance;

    @Autowired
    private LocaleService localeService;

    @Autowired
    private BukkitDisplayNameService bukkitDisplayNameService;

    /**
     * Keys are always stored lower-cased, so every lookup lower-cases its argument as well, which
     * makes keys case-insensitive.
     */
    private final Map<String, Content> contents;

    /**
     * Keys loaded from the database during the last reload, so the next reload unregisters exactly
     * those and leaves content registered by other code in place.
     */
    private final List<String> custom;

    private List<String> defaultContentTypes;

    public DefaultContentService() {
        contents = new HashMap<>();
        custom = new LinkedList<>();
    }

    @Override
    @PostConstruct
    public void reload() {
        instance = this;
        initDefaultContentTypes();
        // Unregistering must come before clearing; clearing first would leave the previous
        // reload's entries in the map.
        custom.forEach(this::unregisterContent);
        custom.clear();

        // suffixes
        for (var record : SQL.getJooq().fetch("SELECT `key`, `suffix_id` FROM `content_suffixes`")) {
            // Each row has its own try, so one bad row is reported and skipped while the remaining
            // rows still load.
            try {
                var key = record.get("key", String.class);
                var suffixId = record.get("suffix_id", Integer.class);
                registerContent(new ContentSuffixes(key, suffixId));
                custom.add(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // commands
        for (var record : SQL.getJooq().fetch("SELECT `key`, `name_key`, `commands` FROM `content_commands`")) {
            try {
                var key = record.get("key", String.class);
                // Commands are stored one per line, trimmed, with a leading slash dropped: the
                // lines '/say hi' and ' /give x' yield ['say hi', 'give x'].
                var commands = Stream.of(record.get("commands", String.class).trim().split("\n"))
                        .map(String::trim)
                        .map(s -> StringUtils.removeStart(s, "/"))
                        .collect(Collectors.toList());
                registerContent(new ContentCommands(key, commands, record.get("name_key", String.class)));
                custom.add(key);
            } catch (Exception e) {
                log.severe(String.format("Ошибка загрузки параметра %s", record));
                e.printStackTrace();
            }
        }

        // items
        for (var record : SQL.getJooq().fetch("SELECT `key`, `name_key`, `items` FROM `content_items`")) {
            try {
                var key = record.get("key", String.class);
                var itemsData = record.get("items", String.class);
                // The items column holds a config document whose items list is parsed into item
                // stacks.
                var bukkitConfig = new BukkitConfig(itemsData);
                var itemStacks = bukkitConfig.getItemStackList("items");

                // A row whose stacks all failed to parse is skipped with a warning; an empty list
                // also satisfies allMatch and is skipped too.
                if (itemStacks.stream().allMatch(Objects::isNull)) {
                    log.warning("Ошибка парсинга content_item: " + key);
                    continue;
                }

                registerContent(new ContentItems(key, itemStacks, record.get("name_key", String.class), localeService));
                custom.add(key);
            } catch (Exception e) {
                log.severe(String.format("Ошибка загрузки параметра %s", record));
                e.printStackTrace();
            }
        }

        // content
        for (var record : SQL.getJooq().fetch("SELECT `key`, `name_key`, `contents`, `main_content` FROM `content_contents`")) {
            try {
                var key = record.get("key", String.class);
                // Line breaks are removed and the rest is split on commas without trimming, so
                // 'a,' then a new line then 'b, c' gives ['a', 'b', ' c'].
                var data = record.get("contents", String.class)
                        .replace("\n", "")
                        .replace("\r", "");
                List<String> contents = Arrays.asList(data.split(","));
                registerContent(new ContentContents(key, contents, record.get("main_content", String.class), record.get("name_key", String.class), this));
                custom.add(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The count covers every custom key added, so a key present in two tables is counted
        // twice.
        log.info("Было загружено " + custom.size() + " кастомных вещей.");
    }

    /**
     * Rebuilt on every reload; these names become the table suffix in createContent, for example
     * items maps to content_items.
     */
    private void initDefaultContentTypes() {
        defaultContentTypes = new ArrayList<>();
        defaultContentTypes.add("items");
        defaultContentTypes.add("commands");
        defaultContentTypes.add("experience");
        defaultContentTypes.add("suffixes");
        defaultContentTypes.add("contents");
    }

    @Override
    public void registerContent(Content content) {
        // A second content with the same key in any letter case replaces the first one.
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
        // Returns the map's live values view, so it reflects later register and unregister calls.
        return contents.values();
    }

    /**
     * Inserts only the database row, with name_key built as type.key (items and chest1 give
     * items.chest1); the registry gets the entry only when a later reload reads that table.
     */
    public void createContent(String key, String type) {
        // the type becomes part of the table name, so only plain identifiers are allowed
        if (type == null || !type.matches("\\w+")) {
            return;
        }
        SQL.getJooq().fetch("INSERT INTO `content_" + type + "` (`key`, `name_key`) VALUES(?,?)", key, type + "." + key);
    }

    public void removeContent(String key) {
        // The runtime class of the registered content chooses the table; an unknown key matches
        // none, so nothing is deleted. The registry entry stays until the next reload drops it.
        var content = contents.get(key.toLowerCase());

        if (content instanceof ContentItems) {
            SQL.getJooq().fetch("DELETE FROM `content_items` WHERE `key`=?", key);
        } else if (content instanceof ContentCommands) {
            SQL.getJooq().fetch("DELETE FROM `content_commands` WHERE `key`=?", key);
        } else if (content instanceof ContentSuffixes) {
            SQL.getJooq().fetch("DELETE FROM `content_suffixes` WHERE `key`=?", key);
        } else if (content instanceof ContentMultipliers) {
            SQL.getJooq().fetch("DELETE FROM `content_multipliers` WHERE `key`=?", key);
        } else if (content instanceof ContentExperience) {
            SQL.getJooq().fetch("DELETE FROM `content_experiences` WHERE `key`=?", key);
        } else if (content instanceof ContentContents) {
            SQL.getJooq().fetch("DELETE FROM `content_contents` WHERE `key`=?", key);
        }
    }

    public void addContentItemPrize(ContentItems content, Chest chest) {
        // Each stack from the chest block's own inventory is passed to the content in slot order.
        chest.getBlockInventory().forEach(itemStack -> content.addPrize(itemStack));
    }

    public static DefaultContentService getInstance() {
        return instance;
    }

    public BukkitDisplayNameService getBukkitDisplayNameService() {
        return bukkitDisplayNameService;
    }

    public List<String> getDefaultContentTypes() {
        return defaultContentTypes;
    }

}
