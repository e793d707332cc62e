/*
 * Keeps per-player coin balances for several named currencies, backed by SQL tables and an
 * in-memory cache. Startup reads the `coins` table into two maps that translate between currency
 * ids and names, then registers one content entry per `content_coins` row. Each balance call first
 * makes sure the currency is known, then goes through a cached CoinsPlayer that is loaded on
 * demand and saved whenever it leaves the cache: on size limit, ten-minute expiry, disable, login
 * or quit. takeCoinsWithConfirm adds a confirmation prompt and a second balance check on top of
 * these calls.
 */
package net.drasavel.bukkit.service.gamesystems.coins;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.SneakyThrows;

import net.drasavel.bukkit.api.coins.CoinsService;
import net.drasavel.bukkit.api.coins.TakeCoinsResult;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.player.confirm.ConfirmService;
import net.drasavel.bukkit.service.player.session.AsyncSessionPreLoginEvent;
import net.drasavel.bukkit.util.OrderingExecutor;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PlayerLoggerService;
import net.drasavel.core.api.PlayerService;
import net.drasavel.core.api.ReloadableService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DefaultCoinsService implements CoinsService, ReloadableService, Listener {
	
	/**
	 * Player loads are submitted here keyed by player id, and the executor hands the work to
	 * AsyncScheduler.
	 */
	private static final OrderingExecutor sqlOrderingExecutor = new OrderingExecutor(AsyncScheduler::run);
	/**
	 * Assigned in onEnable, so it stays null until the first enable has run.
	 */
	private static DefaultCoinsService instance;
	@Autowired
	private GuiService guiService;
	@Autowired
	private ContentService contentService;
	@Autowired
	private ConfirmService confirmService;

	@Autowired
	private PlayerLoggerService playerLoggerService;

	@Autowired
	private PlayerService playerService;
	/**
	 * Two-way lookup between currency name and numeric id; filled at enable and extended once
	 * addNewCurrency finishes its insert.
	 */
	private final Map<String, Integer> coinsNameIdMap = new ConcurrentHashMap<>();
	private final Map<Integer, String> idCoinsNameMap = new ConcurrentHashMap<>();

	/**
	 * Holds at most 1000 players for ten minutes after load; the removal listener calls save() on
	 * every removal, including explicit invalidation, so removing an entry is how balances get
	 * persisted.
	 */
	private final Cache<Integer, CoinsPlayer> cache = CacheBuilder.newBuilder().maximumSize(1000L)
			.expireAfterWrite(10, TimeUnit.MINUTES)
			.removalListener(removalNotification -> ((CoinsPlayer) removalNotification.getValue()).save()).build();
	/**
	 * Keys of the content entries registered by loadContents, kept so the next load can unregister
	 * them first.
	 */
	private final List<String> permContents = new LinkedList<>();

	@Override
	public void reload() {
		// Disabling first saves every cached player before the currency table and contents are
		// read again.
		this.onDisable();
		this.onEnable();
	}

	@PostConstruct
	public void onEnable() {
		for (Record record : SQL.getJooq().fetch("SELECT * FROM `coins`")) {
			try {
				Integer id = record.get("id", Integer.class);
				String coinsName = record.get("name", String.class);
				this.idCoinsNameMap.put(id, coinsName);
				this.coinsNameIdMap.put(coinsName, id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		instance = this;
		this.loadContents();
	}

	private void loadContents() {
		// Drops entries from an earlier load, so keys removed from the table disappear after a
		// reload.
		this.permContents.forEach(this.contentService::unregisterContent);
		this.permContents.clear();
		for (Record record : SQL.getJooq().fetch("SELECT `key`, `name_key`, `coins_id`, `coins` FROM `content_coins`")) {
			try {
				String key = record.get("key", String.class);
				Integer coinsId = record.get("coins_id", Integer.class);
				String coinsName;
				// A null coins_id means the reward is paid in the current server's own currency.
				if (coinsId != null) {
					coinsName = this.idCoinsNameMap.get(coinsId);
					if (coinsName == null) {
						// Caught below, so the row is printed and skipped while the remaining rows
						// still load.
						throw new NullPointerException("coins type id = " + coinsId + " not found in content key = " + key);
					}
				} else {
					coinsName = ServerUtils.CURRENT_SERVER_NAME;
				}
				int coins = record.get("coins", int.class);
				this.contentService.registerContent(new CoinsContent(key, coins, coinsName, record.get("name_key", String.class), this));
				this.permContents.add(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@PreDestroy
	public void onDisable() {
		// Invalidation fires the removal listener, so this saves every cached player.
		this.cache.invalidateAll();
	}

	@Override
	public String getCoinsNameById(int coinsId) {
		return this.idCoinsNameMap.get(coinsId);
	}

	@Override
	public int getCoinsIdByName(String coinsName) {
		// Unboxing throws NullPointerException when the name is not in the map.
		return this.coinsNameIdMap.get(coinsName);
	}

	// Loads a missing player on the SQL executor, ordered per player id
	@SneakyThrows
	private CoinsPlayer getCoinsPlayer(int playerId) {
		// On a miss the loader blocks the caller until the SQL load finishes, for up to 30
		// seconds; a timeout or load failure comes back wrapped by the cache and is rethrown
		// unchecked through SneakyThrows.
		return this.cache.get(playerId, () -> {
			FutureTask<CoinsPlayer> task = new FutureTask<>(() -> new CoinsPlayer(playerId).initSync());
			sqlOrderingExecutor.execute(task, playerId);
			return task.get(30, TimeUnit.SECONDS);
		});
	}

	@Override
	public void addCoins(int playerId, String coinsName, int coins) {
		// Registering an unknown currency happens asynchronously, so this call does not wait for
		// it.
		this.addNewCurrencyIfAbsence(coinsName);
		this.getCoinsPlayer(playerId).addCoins(coins, coinsName);
	}

	@Override
	public void takeCoins(int playerId, String coinsName, int coins) {
		this.addNewCurrencyIfAbsence(coinsName);
		this.getCoinsPlayer(playerId).takeCoins(coins, coinsName);
	}

	@Override
	public int getCoins(int playerId, String coinsName) {
		this.addNewCurrencyIfAbsence(coinsName);
		return this.getCoinsPlayer(playerId).getCoins(coinsName);
	}

	@Override
	public void setCoins(int playerId, String coinsName, int coins) {
		this.addNewCurrencyIfAbsence(coinsName);
		this.getCoinsPlayer(playerId).setCoins(coins, coinsName);
	}

	@Override
	public void takeCoinsWithConfirm(Session session, String coinsName, int coins, String productName, Consumer<TakeCoinsResult> consumer) {
		// A null session returns without ever calling the consumer.
		if (session != null) {
			int amountCoins = this.getCoins(session.getId(), coinsName);
			// The early check avoids prompting a player who cannot pay: with a balance of 50 and a
			// cost of 80, the player is told about a shortfall of 30.
			if (amountCoins >= coins) {
				this.confirmService.confirm(session, Message.getTranslation("оплата.подтверждение", session.getLang(), "{text}", productName, "{coins}", CoinsUtils.display(session.getLang(), coins, true, coinsName)), done -> {
					if (done) {
						// The balance is read again after confirmation, off the calling thread,
						// because it may have changed while the prompt was open.
						AsyncScheduler.run(() -> {
							int currentAmount = this.getCoins(session.getId(), coinsName);
							if (currentAmount >= coins) {
								this.takeCoins(session.getId(), coinsName, coins);
								// Results from this path are delivered through Scheduler.run,
								// while the cancel and early not-enough results go to the consumer
								// directly.
								Scheduler.run(() -> consumer.accept(TakeCoinsResult.PAID));
							} else {
								PlayerUtils.sendNotEnoughCoins(session, coins - this.getCoins(session.getId(), coinsName), coinsName);
								Scheduler.run(() -> consumer.accept(TakeCoinsResult.NOT_ENOUGH));
							}
						});
					} else {
						consumer.accept(TakeCoinsResult.CANCELED);
					}
				});
			} else {
				PlayerUtils.sendNotEnoughCoins(session, coins - amountCoins, coinsName);
				consumer.accept(TakeCoinsResult.NOT_ENOUGH);
			}
		}
	}

	private void addNewCurrencyIfAbsence(String coinsName) {
		// The lookup uses the lower-cased name, while addNewCurrency stores the name as given.
		if (this.coinsNameIdMap.get(coinsName.toLowerCase()) == null) {
			this.addNewCurrency(coinsName);
		}
	}

	private void addNewCurrency(String currency) {
		AsyncScheduler.run(() -> {
			// INSERT IGNORE leaves an existing row in place, so the following select finds the id
			// either way.
			SQL.getJooq().execute("INSERT IGNORE INTO `coins`(`name`) \nVALUES (?)", currency);
			Record record = SQL.getJooq().fetchOne("SELECT `id` FROM `coins` WHERE `name`=? LIMIT 1", currency);
			Integer id = record.get("id", int.class);
			this.idCoinsNameMap.put(id, currency);
			this.coinsNameIdMap.put(currency, id);
		});
	}

	@EventHandler(
			priority = EventPriority.LOWEST
	)
	public void on(AsyncSessionPreLoginEvent event) {
		// LOWEST priority drops any cached copy before other handlers run, so the joining player
		// is reloaded from SQL on next use.
		this.cache.invalidate(event.getSession().getId());
	}

	@EventHandler(
			priority = EventPriority.MONITOR
	)
	public void on(PlayerQuitEvent event) {
		Session session = Session.getSession(event.getPlayer());
		// MONITOR runs after the other quit handlers, and the invalidation saves the player
		// through the removal listener.
		this.cache.invalidate(session.getId());
	}

	public Cache<Integer, CoinsPlayer> getCache() {
		return cache;
	}

	public GuiService getGuiService() {
		return guiService;
	}

	public ContentService getContentService() {
		return contentService;
	}

	public ConfirmService getConfirmService() {
		return confirmService;
	}

	public PlayerLoggerService getPlayerLoggerService() {
		return playerLoggerService;
	}

	public PlayerService getPlayerService() {
		return playerService;
	}

	public Map<String, Integer> getCoinsNameIdMap() {
		return coinsNameIdMap;
	}

	public List<String> getPermContents() {
		return permContents;
	}

	public static OrderingExecutor getSqlOrderingExecutor() {
		return sqlOrderingExecutor;
	}

	public static DefaultCoinsService getInstance() {
		return instance;
	}

	public Map<Integer, String> getIdCoinsNameMap() {
		return idCoinsNameMap;
	}
}
