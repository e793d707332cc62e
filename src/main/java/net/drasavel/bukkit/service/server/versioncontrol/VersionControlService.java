/*
 * Collects per-component changelogs and announces new versions to staff. On enable it creates the
 * history table, registers the two version menus and parses the bundled bukkit/changelog.txt;
 * parseChanges and addVersionChanges are public and static, so other components can feed their own
 * changelogs. The data lives in static maps read by VersionsGui and VersionControlGui, where a
 * component's index in versions is its page number. Each announced version is inserted into
 * version_control_history, so a version already there is not announced again.
 */
package net.drasavel.bukkit.service.server.versioncontrol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.IndexedLinkedHashMap;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGuiPages;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;
import net.drasavel.bukkit.service.server.versioncontrol.gui.VersionControlGui;
import net.drasavel.bukkit.service.server.versioncontrol.gui.VersionsGui;
import net.drasavel.bukkit.util.MessageUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.util.bot.BotController;

import org.bukkit.Material;
import org.jooq.Record;
import org.jooq.Result;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VersionControlService extends BukkitConfigurableService {

    private static final Logger log = Logger.getLogger(VersionControlService.class.getName());

    @Autowired
    DefaultNewGuiService guiService;

    /**
     * Set on each enable; null before the first one.
     */
    private static VersionControlService instance;
    private static final Map<String, Material> icons = new LinkedHashMap<>();
    /**
     * Component name to (version header to change lines); the outer index doubles as the
     * VersionControlGui page number.
     */
    private static IndexedLinkedHashMap<String, IndexedLinkedHashMap<String, List<String>>> versions = new IndexedLinkedHashMap<>();
    /**
     * matches() needs the whole line, so a header is a digit then a dot at its start: "1.4.2"
     * matches, while "10.1" and "v1.0" do not.
     */
    private static final String regexVersion = "(\\d\\.).*";
    /**
     * Gates only the staff notification, not parsing or the menus.
     */
    private static boolean enable;

    @Override
    public void afterConfigReload() {
        // icons is cleared but versions is kept, so re-parsing the bundled changelog replaces the
        // same entry and adds no extra menu page.
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        instance = this;
        enable = getConfig().getOrSet("enable", true);
        // IF NOT EXISTS makes this a no-op on every later enable or reload.
        SQL.getJooq().execute("CREATE TABLE IF NOT EXISTS `version_control_history` (" +
                "  `name` varchar(30) NOT NULL," +
                "  `version` varchar(15) NOT NULL," +
                "  `update_time` timestamp NOT NULL DEFAULT CURRENT_TIMESTAMP" +
                ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;");

        guiService.registerSingletonGui(VersionsGui.class, VersionsGui::new);
        guiService.registerSingletonGuiPages(VersionControlGui.class, VersionControlGui::new);

        // The stream is closed after parsing; an IOException aborts enabling as an unchecked
        // exception.
        try (final InputStream fileInputStream = getClass().getClassLoader().getResourceAsStream("bukkit/changelog.txt")) {
            parseChanges("drasavel-bukkit", Material.REDSTONE_LAMP, fileInputStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void parseChanges(String name, Material icon, InputStream fileInputStream) {
        String version = "";
        IndexedLinkedHashMap<String, List<String>> changes = new IndexedLinkedHashMap<>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(fileInputStream, StandardCharsets.UTF_8))) {
            for (String line; (line = br.readLine()) != null; ) {
                // A header starts a new version; a repeated header reuses its list, so the changes
                // under both copies merge.
                if (line.matches(regexVersion)) {
                    version = line;
                    if (!changes.containsKey(version)) changes.put(version, new ArrayList<>());
                } else {
                    // Пропускаем ссылки на репозиторий, пустые строки и комментарии
                    if (line.contains("gitlab.com/example-studio/") || line.isEmpty() || line.startsWith("#")) continue;
                    // Any other kept line goes to the latest header above it, in file order.
                    changes.get(version).add(line);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        addVersionChanges(name, icon, changes);
    }

    public static void addVersionChanges(String name, Material icon, IndexedLinkedHashMap<String, List<String>> changes) {
        icons.put(name, icon);
        // Computed before put, since put makes the name present.
        final boolean added = !versions.containsKey(name);
        // An existing name has its whole change map replaced.
        versions.put(name, changes);

        final SingletonGuiPages gui = DefaultNewGuiService.getInstance().getSingletonGuiPagesController().getCreatedSingletonMenuPages().get(VersionsGui.class.getSimpleName().toLowerCase());
        if (gui != null) {
            // Only a new name adds a page, keeping page count in step with the number of components.
            if (added) gui.addPage();
        } else log.warning("[VC] НЕТ ГУИ!");

        informAboutChanges(name, changes);
    }

    private static void informAboutChanges(String name, IndexedLinkedHashMap<String, List<String>> changes) {
        // С тестовых серверов и при выключенном сервисе не оповещаем
        if (ServerUtils.CURRENT_SERVER_NAME.toLowerCase().contains("test") || !enable) return;
        // The database query, inserts and bot messages run through AsyncScheduler instead of on
        // the calling thread.
        AsyncScheduler.run(() -> {
            // History is read once for the component, then each version missing from it is
            // inserted and announced. Example: history holds 1.0 and 1.1, changelog has 1.0, 1.1,
            // 1.2, so only 1.2 is inserted and sent.
            final Result<Record> records = SQL.getJooq().fetch("SELECT * FROM `version_control_history` WHERE name = ?", name);
            changes.forEach((version, versionChanges) -> {
                // Если версии нет в истории, о ней ещё не оповещали.
                if (records.stream().noneMatch(record -> record.get("version", String.class).equals(version))) {
                    SQL.getJooq().execute("INSERT INTO `version_control_history` (name, version) VALUES (?,?)", name, version);
                    // The translation key is "versioncontrol_" plus the component name, and the
                    // change lines are joined with " · ".
                    BotController.sendStaffMessage("⚡️", "[" + Message.getTranslation("versioncontrol_" + name, Lang.RU) + "] Вышло обновление!\n\n" +
                            "Новая версия: " + version + "\n" +
                            "\n" +
                            "Изменения:\n" + MessageUtils.listToText(" · ", versionChanges), "chat.players.bot");
                }
            });
        });
    }

    public static Material getIcon(String name) {
        // Null for names never added, and for every name between onDisable and the next parse.
        return icons.get(name);
    }

    @PreDestroy
    public void onDisable() {
        icons.clear();
    }

    public DefaultNewGuiService getGuiService() {
        return guiService;
    }

    public static VersionControlService getInstance() {
        return instance;
    }

    public static IndexedLinkedHashMap<String, IndexedLinkedHashMap<String, List<String>>> getVersions() {
        return versions;
    }
}
