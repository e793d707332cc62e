package net.drasavel.bukkit.service.messaging.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.SQL;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jooq.Record;
import org.springframework.stereotype.Service;

/**
 * Chat rules and the players' chat settings. A chat setting is a named switch per player, stored
 * in `player_chat_settings` under the id of its name in `chat_settings`.
 */
@Service
public class ChatService extends BukkitConfigurableService implements Listener {

    private static final String TEXT_FORMAT_SETTING = "text_format";

    private final Map<String, Integer> chatSettingIds = new ConcurrentHashMap<>();

    private List<String> swearWords = new ArrayList<>();
    private Pattern pattern;

    @Override
    @PostConstruct
    public void afterConfigReload() {
        BukkitConfig config = getConfig();
        config.setDescription("swear-words - слова, которые нельзя писать (в любом регистре)\n"
                + "forbidden-pattern - регулярное выражение сообщений, которые нельзя писать (ссылки, IP-адреса)");
        swearWords = config.getOrSet("swear-words", new ArrayList<String>()).stream()
                .map(word -> word.toLowerCase(Locale.ROOT))
                .collect(Collectors.toList());
        pattern = Pattern.compile(config.getOrSet("forbidden-pattern",
                "(?i).*((\\d{1,3}[.,] ?){3}\\d{1,3}|[a-zа-я0-9-]+\\.(ru|com|net|org|su|me|pro|рф)\\b).*"));
    }

    /**
     * Messages that match it as a whole may not be written.
     */
    public Pattern getPattern() {
        return pattern;
    }

    /**
     * Whether the text, without colour codes and in any case, holds a swear word.
     */
    public boolean checkSwear(String message) {
        String text = ChatColor.stripColor(message).toLowerCase(Locale.ROOT);
        return swearWords.stream().anyMatch(text::contains);
    }

    /**
     * Drops colour-code characters left at the end, which would colour the text placed after it.
     */
    public char[] checkEnd(char[] chars) {
        int length = chars.length;
        while (length > 0 && chars[length - 1] == ChatColor.COLOR_CHAR) {
            length--;
        }
        return Arrays.copyOf(chars, length);
    }

    /**
     * The id of a chat setting by name, e.g. "view_case"; a new name gets a new id. Blocks on the
     * database the first time a name is asked for.
     */
    public int getChatSettingIdSync(String name) {
        return chatSettingIds.computeIfAbsent(name, key -> {
            SQL.getJooq().execute("CREATE TABLE IF NOT EXISTS `chat_settings` (`id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY, "
                    + "`name` VARCHAR(64) NOT NULL UNIQUE) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4");
            SQL.getJooq().execute("INSERT IGNORE INTO `chat_settings` (`name`) VALUES (?)", key);
            return SQL.getJooq().fetchOne("SELECT `id` FROM `chat_settings` WHERE `name`=?", key).get("id", Integer.class);
        });
    }

    /**
     * Enabled until the player's stored setting is loaded, and when none is stored.
     */
    public boolean isEnableTextFormat(Session session) {
        Boolean enable = session.getMetadata("text_format");
        return enable == null || enable;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void on(PlayerJoinEvent event) {
        Session session = Session.getSession(event.getPlayer());
        AsyncScheduler.run(() -> {
            Record record = SQL.getJooq().fetchOne("SELECT `enable` FROM `player_chat_settings` WHERE `player_id`=? AND `setting_id`=?",
                    session.getId(), getChatSettingIdSync(TEXT_FORMAT_SETTING));
            if (record != null) {
                session.setMetadata("text_format", record.get("enable", Boolean.class));
            }
        });
    }

    /**
     * Saves the setting only if the player switched it in the settings menu.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void on(PlayerQuitEvent event) {
        Session session = Session.getSession(event.getPlayer());
        if (session.removeMetadata("text_format_update") != null) {
            boolean enable = isEnableTextFormat(session);
            AsyncScheduler.run(() -> {
                int setting = getChatSettingIdSync(TEXT_FORMAT_SETTING);
                if (SQL.getJooq().execute("UPDATE `player_chat_settings` SET `enable`=? WHERE `player_id`=? AND `setting_id`=?", enable, session.getId(), setting) == 0) {
                    SQL.getJooq().execute("INSERT INTO `player_chat_settings` (`player_id`, `setting_id`, `enable`) VALUES (?, ?, ?)", session.getId(), setting, enable);
                }
            });
        }
    }
}
