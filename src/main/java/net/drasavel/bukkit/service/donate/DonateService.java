/*
 * Runs console commands queued in the commands_que table and then marks those rows completed. A
 * timer polls every 20 seconds and each player join triggers a lookup for that player. In both
 * paths the query runs on AsyncScheduler, and the results are handed back through Scheduler.run to
 * completeIfNeed, which dispatches the commands. reload sets the server name used to filter rows
 * and registers the ranks menu factory with GuiService.
 */
package net.drasavel.bukkit.service.donate;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.confirm.ConfirmService;
import net.drasavel.bukkit.service.donate.gui.ranks.IndividualGuiMenuRanks;
import net.drasavel.bukkit.service.gui.GuiMenu;
import net.drasavel.bukkit.service.gui.GuiService;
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

	private String serverName;

	/**
	 * Ids already dispatched by this instance, checked in completeIfNeed. A row can still be
	 * returned by a poll or join query before its completion UPDATE lands, and this set keeps it
	 * from running twice.
	 */
	private final Set<Integer> dispatched = ConcurrentHashMap.newKeySet();

	@PostConstruct
	public void onInit() {
		// Session ids are joined into a string on the calling thread, the query runs
		// asynchronously, and the results are processed back through Scheduler.run. The timer
		// starts after 20 seconds and repeats every 20 seconds.
		Scheduler.timer(() -> {
			String ids = Session.getSessions().stream().map(Session::getId).map(String::valueOf).collect(Collectors.joining(","));
			AsyncScheduler.run(() -> {
				// Rows of type 1 are fetched regardless of player. Other types are fetched only
				// for online session ids. For sessions 5 and 9 the clause becomes "`type`=1 OR
				// `player_id` IN (5,9)". With no sessions it is just "`type`=1".
				Result<Record> records = SQL.getJooq().fetch("SELECT `id`,`player_id`, `command`,`type` FROM `commands_que` WHERE `is_completed`=FALSE " + "AND (`when_to_perform` IS NULL OR `when_to_perform` <= NOW())" + "AND (`server_name`=? OR `server_name` IS NULL)" + "AND (`type`=1 " + (ids.isEmpty() ? "" : ("OR `player_id` IN (" + ids + ")")) + ")", serverName);
				Scheduler.run(() -> {
					List<CommandComplete> need = new LinkedList<>();
					records.forEach(record -> {
						int id = record.get("id", int.class);
						int playerId = record.get("player_id", int.class);
						String command = record.get("command", String.class);
						int type = record.get("type", int.class);
						if (type == 1) {
							need.add(new CommandComplete(id, command));
						} else {
							// The session is checked again because the player may have left while
							// the query ran.
							if (Session.getSession(playerId) != null) {
								need.add(new CommandComplete(id, command));
							}
						}
					});
					completeIfNeed(need);
				});
			});
		}, 20L, 20L, TimeUnit.SECONDS);
		// serverName is first set here. The timer's first run comes 20 seconds later, so the query
		// binds a set value.
		reload();
	}

	@Override
	public void reload() {
		this.serverName = ServerUtils.CURRENT_SERVER_NAME;
		// Any server whose name contains "hub", such as "hub-2", shares the queue rows tagged
		// "hub".
		if (this.serverName.contains("hub")) {
			this.serverName = "hub";
		}
		// One factory is registered under two string keys and under the class key that
		// DonateCommand opens.
		BiFunction<String, Session, GuiMenu> creator = IndividualGuiMenuRanks::new;
		guiService.registerGui("guimenuranks", creator);
		guiService.registerGui("donate", creator);
		guiService.registerGui(IndividualGuiMenuRanks.class, creator);
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerJoin(PlayerJoinEvent event) {
		final Session session = Session.getSession(event.getPlayer());
		AsyncScheduler.run(() -> {
			// This query has no type or when_to_perform filter, so every pending row for this
			// player on this server is returned.
			final Result<Record> records = SQL.getJooq().fetch("SELECT `id`,`command` FROM `commands_que` WHERE `player_id`=? AND `is_completed`=FALSE AND (`server_name`=? OR `server_name` IS NULL)", session.getId(), serverName);
			Scheduler.run(() -> {
				// The player may have quit during the query. In that case nothing is dispatched.
				if (!session.isActive()) {
					return;
				}
				List<CommandComplete> need = new LinkedList<>();
				records.forEach(record -> {
					int id = record.get("id", int.class);
					String command = record.get("command", String.class);
					need.add(new CommandComplete(id, command));
				});
				completeIfNeed(need);
			});
		});
	}

	/**
	 * Each entry is skipped if its id was already dispatched. Otherwise one leading slash is
	 * stripped and the command runs as the console. A command that throws is logged and not
	 * marked, so a later query can return it again. All successful ids are then marked in a single
	 * asynchronous UPDATE.
	 */
	public void completeIfNeed(List<CommandComplete> list) {
		if (list.isEmpty()) {
			return;
		}
		List<String> completed = new LinkedList<>();
		list.forEach(complete -> {
			try {
				int id = complete.getId();
				if (dispatched.contains(id)) {
					return;
				}
				String command = complete.getCommand();
				// For example, "/give x" becomes "give x".
				if (command.startsWith("/")) {
					command = command.substring(1);
				}
				log.info("Выполняем команду: /" + command);
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
				// The id is recorded only after dispatchCommand returns without throwing.
				dispatched.add(id);
				completed.add(String.valueOf(id));
			} catch (Exception e) {
				log.severe("Ошибка выполения команды: " + complete);
				e.printStackTrace();
			}
		});
		if (!completed.isEmpty()) {
			AsyncScheduler.run(() -> {
				// The ids are int values, so the list joins to a string like "3,7".
				SQL.getJooq().execute("UPDATE `commands_que` SET `is_completed`=TRUE, `complete_date`=CURRENT_TIMESTAMP WHERE `id` IN (" + String.join(",", completed) + ")");
			});
		}
	}

	/**
	 * Pairs a queue row id with its command text.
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
