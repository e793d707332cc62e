/*
 * Rewrites player commands that match a configured name, ignoring case, into a configured
 * replacement, and offers those names as tab completions. onEnable rebuilds the replace map from
 * the "replace" list, both event handlers read that map, and a config reload runs onEnable again.
 */
package net.drasavel.bukkit.service.utils.replacecommand;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.springframework.stereotype.Service;

@Service
public class ReplaceCommandService extends BukkitConfigurableService implements Listener {
    private static final Logger log = Logger.getLogger(ReplaceCommandService.class.getName());
    private final HashMap<String, String> replace = new HashMap<>();

    @Override
    public void afterConfigReload() {
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        BukkitConfig config = getConfig();
        config.setIfNotExist("replace", Collections.emptyList());

        replace.clear();
        // each entry has the form "original:replacement"
        for (String command : config.getStringList("replace")) {
            // Only entries with exactly one colon are kept: "a:b:c" gives 3 parts and "a:" gives
            // 1, because trailing empty parts are dropped, so both are logged and skipped. A
            // repeated original overwrites the earlier entry.
            String[] data = command.split(":");
            if (data.length != 2) {
                log.severe("Ошибка загрузки команды '" + command + "'.");
                continue;
            }
            replace.put(data[0], data[1]);
        }
    }

    public HashMap<String, String> getReplace() {
        return replace;
    }

    /**
     * Compares the whole message, including the leading slash and any arguments, so key "/spawn"
     * matches "/Spawn" but not "/spawn home". Returns null when no key matches.
     */
    public String getReplace(String command) {
        for (Map.Entry<String, String> entry : replace.entrySet()) {
            if (command.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    @EventHandler
    public void onPlayerCommandPreprocessEvent(PlayerCommandPreprocessEvent event) {
        String rep = getReplace(event.getMessage());
        if (rep != null) {
            event.setMessage(rep);
        }
    }

    @EventHandler
    public void onTabCompleteEvent(TabCompleteEvent event) {
        String data = event.getBuffer();
        // Completes only a bare command word that starts with '/' and has no space yet. Any key
        // containing the typed text, ignoring case, is added, so "/sp" offers "/spawn".
        if (!data.isEmpty() && data.charAt(0) == '/' && !data.contains(" ")) {
            for (String cmd : replace.keySet()) {
                if (StringUtils.containsIgnoreCase(cmd, data)) {
                    event.getCompletions().add(cmd);
                }
            }
        }
    }
}
