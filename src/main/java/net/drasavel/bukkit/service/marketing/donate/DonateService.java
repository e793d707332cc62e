/*
 * Executes console commands queued in the commands_que table. Two paths read pending rows off the
 * main thread: a timer every 20 seconds and each player join. Each path then builds
 * CommandComplete lists on the main thread and passes them to completeIfNeed. completeIfNeed
 * dispatches each command as the console, records its id in the dispatched set and marks the rows
 * completed asynchronously. reload sets the server name used by the queries and registers the
 * ranks menu.
 */
package net.drasavel.bukkit.service.marketing.donate;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import lombok.val;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.marketing.donate.gui.ranks.IndividualGuiMenuRanks;
import net.drasavel.bukkit.service.player.confirm.ConfirmService;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.ReloadableService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.jooq.Record;
import org.jooq.Result;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DonateService implements ReloadableService, Listener {

    private static final Logger log = Logger.getLogger(DonateService.class.getName());
    @Autowired
    private ConfirmService confirmService;
    @Autowired
    private GuiService guiService;
    /**
     * Set in reload, and every hub server shares the name "hub". onInit calls reload after
     * creating the timer, whose first run waits 20 seconds.
     */
    private String serverName;

    /**
     * Holds ids already run in this process. It stops a command from running twice when the timer
     * and a join overlap, or before the asynchronous UPDATE lands.
     */
    private final Set<Integer> dispatched = ConcurrentHashMap.newKeySet();

    @PostConstruct
    public void onInit() {
        Scheduler.timer(() -> {
            // Collected on the main thread from online sessions. For example, sessions 5 and 9
            // give "5,9".
            String ids = Session.getSessions().stream()
                    .map(Session::getId).map(String::valueOf).collect(Collectors.joining(","));
            AsyncScheduler.run(() -> {
                // Type 1 rows run whoever is online. Other rows match only listed player ids. With
                // nobody online, ids is empty and only type 1 rows are fetched.
                val records = SQL.getJooq()
                        .fetch("SELECT `id`,`player_id`, `command`,`type` FROM `commands_que` WHERE `is_completed`=FALSE " +
                                        "AND (`when_to_perform` IS NULL OR `when_to_perform` <= NOW())" +
                                        "AND (`server_name`=? OR `server_name` IS NULL)" +
                                        "AND (`type`=1 " + (ids.isEmpty() ? "" : "OR `player_id` IN (" + ids + ")") + ")"
                                , serverName);

                Scheduler.run(() -> {
                    List<CommandComplete> need = new LinkedList<>();
                    records.forEach(record -> {
                        int id = record.get("id", int.class);

                        int playerId = record.get("player_id", int.class);

                        String command = record.get("command", String.class);

                        int type = record.get("type", int.class);

                        // Re-checked on the main thread because the player may have left while the
                        // query ran.
                        if (type == 1 || Session.getSession(playerId) != null)
                            need.add(new CommandComplete(id, command));
                    });
                    completeIfNeed(need);
                });
            });
        }, 20L, 20L, TimeUnit.SECONDS);
        reload();
    }

    @Override
    public void reload() {
        this.serverName = ServerUtils.CURRENT_SERVER_NAME;
        // For example, a name like "hub-2" becomes "hub".
        if(serverName.contains("hub"))
            serverName = "hub";
        // The same creator is registered under two string keys and under the menu class.
        BiFunction<String, Session, GuiMenu> creator = IndividualGuiMenuRanks::new;
        guiService.registerGui("guimenuranks", creator);
        guiService.registerGui("donate", creator);
        guiService.registerGui(IndividualGuiMenuRanks.class, creator);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Session session = Session.getSession(event.getPlayer());
        AsyncScheduler.run(() -> {
            Result<Record> records = SQL.getJooq()
                    .fetch("SELECT `id`,`command` FROM `commands_que` WHERE `player_id`=? AND `is_completed`=FALSE" +
                            " AND (`server_name`=? OR `server_name` IS NULL)", session.getId(), serverName);
            Scheduler.run(() -> {
                // If the player disconnected during the query, nothing runs. The rows stay
                // incomplete for a later join or timer pass.
                if (session.isActive()) {
                    List<CommandComplete> need = new LinkedList<>();
                    records.forEach(record -> {
                        int id = record.get("id", int.class);
                        String command = record.get("command", String.class);
                        need.add(new CommandComplete(id, command));
                    });
                    completeIfNeed(need);
                }
            });
        });
    }

    public void completeIfNeed(List<DonateService.CommandComplete> list) {
        if (list.isEmpty())
            return;
        // Ids are kept as strings so they can be joined straight into the IN clause.
        List<String> completed = new LinkedList<>();
        list.forEach(complete -> {
            try {
                int id = complete.getId();
                if (dispatched.contains(id)) {
                    return;
                }
                String command = complete.getCommand();
                // A leading slash is removed before dispatch. The log line adds one back for
                // display.
                if (command.startsWith("/")) {
                    command = command.substring(1);
                }
                log.info("Выполняем команду: /" + command);
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                // The id is recorded only after dispatch returns normally. A command that throws
                // is logged and left incomplete, so later passes retry it.
                dispatched.add(id);
                completed.add(String.valueOf(id));
            } catch (Exception e) {
                log.severe("Ошибка выполения команды: " + complete);
                e.printStackTrace();
            }
        });
        if (!completed.isEmpty())
            AsyncScheduler.run(() -> {
                // All successful rows are marked in one statement. For example, ids 3 and 7 give
                // IN (3,7).
                SQL.getJooq().execute("UPDATE `commands_que` SET `is_completed`=TRUE, `complete_date`=CURRENT_TIMESTAMP WHERE `id` IN (" + String.join(",", completed) + ")");
            });
    }

    /**
     * Immutable pair of a queue row id and its command text, passed from the queries to
     * completeIfNeed.
     */
    private static class CommandComplete {
        private final int id;
        private final String command;

        private CommandComplete(int id, String command) {
            this.id = id;
            this.command = command;
        }

        public int getId() {
            return id;
        }

        public String getCommand() {
            return command;
        }
    }
}
