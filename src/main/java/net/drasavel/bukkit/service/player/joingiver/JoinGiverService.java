/*
 * Runs configured console commands once per player per server when the player joins, and records
 * each run in the player_join_giver table so it is not repeated. A config reload rebuilds the
 * giver list from the "givers" section. On join, a snapshot of that list is checked off the main
 * thread against the stored records, the missing givers are dispatched through Scheduler.run, and
 * each one is recorded asynchronously. All hub servers share one server id, so a giver received on
 * one hub counts for every hub.
 */
package net.drasavel.bukkit.service.player.joingiver;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import lombok.Data;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.RegexProfile;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Модуль, который выполняет команды при первом входе игрока на сервер
 * <p>
 * givers - список гиверов, это штуки, которые выполнят команды только 1 раз для игрока при входе
 * givers.ключ - ключ, для сохранения в базу в таблицу player_join_giver
 * givers.ключ.список команды - команды, которые будут выполнены с консоли
 * команды писать без /, можно использовать переменные:
 * - {player} - ник игрока
 * - {server} - имя текущего сервера из ServerUtils.CURRENT_SERVER_NAME
 * <p>
 * Пример:
 * givers:
 *   case:
 *   - 'givecase {player} SkyCase 10'
 */
@RegexProfile({"hub.*", "skyblock.*", "survival.*"})
@Service
public class JoinGiverService extends BukkitConfigurableService implements Listener {
    private static final Logger log = Logger.getLogger(JoinGiverService.class.getName());
    // Rebuilt in afterConfigReload and read on join; when the list is empty, joins skip all
    // database work.
    private final List<Giver> givers = new ArrayList<>();

    @Autowired
    private BukkitServerService serverService;

    @Override
    @PostConstruct
    public void afterConfigReload() {
        BukkitConfig config = getConfig();
        config.setDescription("модуль, который выполняет команды при первом входе игрока на сервер\n" +
                "givers - список гиверов, это штуки, которые выполнят команды только 1 раз для игрока при входе\n" +
                "givers.ключ - ключ, для сохранения в базу в таблицу player_join_giver\n" +
                "givers.ключ.список команды - команды, которые будут выполнены с консоли\n" +
                "                             команды писать без /, можно использовать переменные:\n" +
                "                             - {player} - ник игрока\n" +
                "                             - {server} - имя текущего сервера из ServerUtils.CURRENT_SERVER_NAME\n" +
                "Пример:\n" +
                "givers: \n" +
                "  case:\n" +
                "  - 'givecase {player} SkyCase 10'");

        // Clearing first stops a reload from adding givers twice or keeping ones that were removed
        // from the config.
        givers.clear();

        for (String giverName : config.getKeys("givers")) {
            try {
                // Each entry is trimmed and loses one leading slash, so " /givecase {player}
                // SkyCase 10" becomes "givecase {player} SkyCase 10"; a giver whose list fails to
                // load is logged and left out, and the rest still load.
                List<String> commands = config.getOrSet("givers." + giverName, Collections.emptyList()).stream()
                        .map(String::trim)
                        .map(s -> StringUtils.removeStart(s, "/"))
                        .collect(Collectors.toList());
                givers.add(new Giver(giverName, commands));
            } catch (Exception e) {
                log.severe(String.format("Ошибка загрузки параметра %s", giverName));
                e.printStackTrace();
            }
        }

        log.info("Список наград за вход: " + givers);
    }

    @EventHandler
    public void on(PlayerJoinEvent event) {
        if (givers.isEmpty()) {
            return;
        }

        Session session = Session.getSession(event.getPlayer());
        // Copied here because the async task runs later, and a reload in between would clear the
        // shared list.
        List<Giver> currentGivers = new ArrayList<>(givers);

        AsyncScheduler.run(() -> {
            BukkitServer type = fixType(serverService.getServer(ServerUtils.CURRENT_SERVER_NAME));

            // These are the names already given to this player on this server; only give_name is
            // used for the check.
            List<String> alreadyGivers = SQL.getJooq().fetch("select give_name, give_time \n" +
                    "from player_join_giver\n" +
                    "where player_id = ? and server_id = ?", session.getId(), type.getId())
                    .map(record -> record.get("give_name", String.class));

            // Names are compared exactly, so renaming a key in the config makes it count as new,
            // and it runs again for everyone.
            List<Giver> doGive = currentGivers.stream()
                    .filter(giver -> !alreadyGivers.contains(giver.getName()))
                    .collect(Collectors.toList());

            if (!doGive.isEmpty()) {
                // Commands are dispatched through Scheduler.run rather than from the async thread,
                // and only when at least one giver is due.
                Scheduler.run(() -> {
                    for (Giver giver : doGive) {
                        try {
                            log.info("Выдаем игроку " + session.getPlayer().getName() + " гивер " + giver);

                            for (String command : giver.getCommands()) {
                                // A failing command is logged and the loop moves on, so the
                                // giver's other commands still run and the giver is still recorded
                                // as given.
                                try {
                                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), replaceParamsCommand(session, command));
                                } catch (Exception e) {
                                    log.severe("Ошибка выполнения команды " + command + " игроку " +
                                            session.getPlayer().getName() + " гивера " + giver.getName());
                                    e.printStackTrace();
                                }
                            }

                            // The row is written after the commands, in a separate async task; if
                            // it is never written, the giver is not in alreadyGivers on the next
                            // join and runs again.
                            AsyncScheduler.run(() -> {
                                SQL.getJooq().execute("INSERT INTO `player_join_giver` " +
                                                "(`player_id`, " +
                                                "`server_id`, " +
                                                "`give_name`, " +
                                                "`give_time`) " +
                                                "VALUES (?, ?, ?, ?)",
                                        session.getId(),
                                        type.getId(),
                                        giver.getName(),
                                        LocalDateTime.now());
                            });
                        } catch (Exception e) {
                            // Any other error in a giver is logged and the loop moves on to the
                            // next giver; if this happens before the insert is scheduled, the
                            // giver is offered again on a later join.
                            log.severe("Ошибка выполнения игроку " + session.getPlayer().getName() + " гивера " + giver);
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private BukkitServer fixType(BukkitServer type) {
        // типа для хабов все работает
        if (GameType.HUB.has(type.getName())) {
            return serverService.getHub();
        }

        return type;
    }

    // Replaces every occurrence of each placeholder; for a player named Alex, "givecase {player}
    // SkyCase 10" becomes "givecase Alex SkyCase 10".
    private String replaceParamsCommand(Session session, String command) {
        return command.replace("{player}", session.getPlayer().getName())
                .replace("{server}", ServerUtils.CURRENT_SERVER_NAME);
    }

    // Lombok generates the constructor for both final fields, the getters, and the toString that
    // the log lines print.
    @Data
    public static class Giver {
        private final String name;
        private final List<String> commands;
    }
}
