/*
 * Keeps one player's balances in memory in two maps: coins holds the values last loaded from or
 * written to player_coins, and changes holds the unsaved difference for each currency. initSync
 * loads the rows, deletes negative balances and moves deprecated currencies to their replacement.
 * Reads and writes then go through getCoins and setCoins, with add and take built on setCoins.
 * save folds changes into coins and queues the SQL deltas on DefaultCoinsService's ordering
 * executor. Every read and write passes the name through
 * CoinsUtils.replaceDeprecatedCurrenciesOnNew, so an old name addresses its replacement.
 */
package net.drasavel.bukkit.service.gamesystems.coins;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.coins.CoinsChangeEvent;
import net.drasavel.bukkit.api.coins.NotEnoughCoinsException;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.SQL;

import org.bukkit.Bukkit;

public class CoinsPlayer {

	private static final Logger log = Logger.getLogger(CoinsPlayer.class.getName());
	/**
	 * This is resolved once at class initialization and shared by every instance.
	 */
	private static final DefaultCoinsService coinsService = DefaultCoinsService.getInstance();
	private final int playerId;
	private final Map<String, Integer> coins;
	/**
	 * Holds the difference between the current balance and the value in coins for each currency;
	 * save clears it.
	 */
	private final Map<String, Integer> changes;

	public CoinsPlayer(int playerId) {
		this.coins = new HashMap<>();
		this.changes = new HashMap<>();
		this.playerId = playerId;
	}

	/**
	 * Runs its SQL synchronously on the calling thread and returns this so it can be chained after
	 * the constructor.
	 */
	public CoinsPlayer initSync() {
		log.info("Загружаем деньги игрока " + playerId);
		SQL
			.getJooq()
			.fetch("SELECT `coins_id`, `coins` FROM `player_coins` WHERE `player_id`=?", playerId)
			.forEach(record -> {
				String coinsName = coinsService.getCoinsNameById(record.get("coins_id", int.class));
				// Rows whose coins_id has no known name are skipped in memory but stay in the
				// table.
				if (coinsName != null)
					coins.put(coinsName, record.get("coins", int.class));
			});
		// Negatives are removed first, so the transfer step only sees zero or positive amounts.
		syncFixNegativeValues();
		transferDeprecatedCoins();
		log.info("Загрузили деньги игрока " + playerId + ": coins " + coins);
		return this;
	}

	private void syncFixNegativeValues() {
		try {
			Iterator<Map.Entry<String, Integer>> iterator = coins.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Integer> next = iterator.next();
				if (next.getValue() < 0) {
					log.severe("У игрока " + playerId + " отрицательное значение coins " + next + ", удаляем их...");
					// Both the table row and the map entry are deleted, so getCoins reports 0 for
					// that currency afterwards.
					SQL.getJooq().execute("delete from player_coins where player_id = ? and coins_id = ?", playerId, coinsService.getCoinsIdByName(next.getKey()));
					iterator.remove();
				}
			}
		} catch (Exception e) {
			log.severe("Ошибка очистки отрицательных денег игрока " + playerId);
			e.printStackTrace();
		}
	}

	private void transferDeprecatedCoins() {
		try {
			Iterator<Map.Entry<String, Integer>> iterator = coins.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Integer> next = iterator.next();
				String updatableCurrency = CoinsUtils.replaceDeprecatedCurrenciesOnNew(next.getKey());
				if (!updatableCurrency.equals(next.getKey())) {
					Integer amountDeprecatedCoins = coins.get(next.getKey());
					// Zero balances of an old currency are skipped and keep their row.
					if (amountDeprecatedCoins == null || amountDeprecatedCoins <= 0) {
						continue;
					}
					log.info("У игрока " + playerId + " имеются " + amountDeprecatedCoins + " " + next.getKey() + ", это валюта устарела, переноcим эти коины на " + updatableCurrency);
					SQL.getJooq().execute("delete from player_coins where player_id = ? and coins_id = ?", playerId, coinsService.getCoinsIdByName(next.getKey()));
					// addCoins writes only to changes and only reads coins, so removing through
					// the iterator stays valid. The old row is deleted at once, but the amount
					// reaches the new currency's row only at the next save.
					addCoins(next.getValue(), updatableCurrency);
					iterator.remove();
				}
			}
		} catch (Exception e) {
			log.severe("Ошибка переноста устарвшей валюты игрока " + playerId);
			e.printStackTrace();
		}
	}

	public synchronized int getCoins(String coinsName) {
		coinsName = CoinsUtils.replaceDeprecatedCurrenciesOnNew(coinsName);
		// For example, getCoins("skywars") reads minigame, and with 50 stored and a pending change
		// of 30 it returns 80.
		return coins.getOrDefault(coinsName, 0) + changes.getOrDefault(coinsName, 0);
	}

	public synchronized void setCoins(int coins, String coinsName) {
		coinsName = CoinsUtils.replaceDeprecatedCurrenciesOnNew(coinsName);
		// A negative target throws NotEnoughCoinsException, which is how takeCoins refuses to go
		// below zero.
		if (coins < 0)
			throw new NotEnoughCoinsException("число валюты меньше нуля: " + coins + ", coinsName: " + coinsName + ", player id: " + playerId);
		int old = getCoins(coinsName);
		// An unchanged balance produces no log line, no change record and no event.
		if (old == coins)
			return;
		String info;
		if (old < coins)
			info = "+ " + (coins - old) + " " + coinsName + " coins (new balance " + coins + ")";
		else
			info = "- " + (old - coins) + " " + coinsName + " coins (new balance " + coins + ")";
		coinsService.getPlayerLoggerService().log(playerId, info);
		log.info("Изменение коинов игрока " + playerId + ":" + info);
		// This stores the total difference from the stored value, not an increment. With 50
		// stored, setting 80 records 30; a later take of 10 sets 70 and replaces the record with
		// 20.
		changes.put(coinsName, coins - this.coins.getOrDefault(coinsName, 0));
		String finalCoinsName = coinsName;
		// The copy exists because coinsName was reassigned and the lambda needs an effectively
		// final variable; the event carries the old and new balances.
		Scheduler.run(() -> Bukkit.getPluginManager().callEvent(new CoinsChangeEvent(old, coins, playerId, finalCoinsName)));
	}

	public synchronized void addCoins(int coins, String coinsName) {
		setCoins(getCoins(coinsName) + coins, coinsName);
	}

	public synchronized void takeCoins(int coins, String coinsName) {
		setCoins(getCoins(coinsName) - coins, coinsName);
	}

	public synchronized void save() {
		// The snapshots are taken before the maps change, so the queued SQL task works on values
		// that later calls cannot alter.
		Map<String, Integer> toSaveCoins = new HashMap<>(coins);
		Map<String, Integer> toSaveChanges = new HashMap<>(changes);
		// After folding, coins already reflects this save even though the SQL runs later.
		changes.forEach((type, change) -> coins.put(type, coins.getOrDefault(type, 0) + change));
		changes.clear();
		// Zero differences are dropped, and if none remain nothing is queued.
		toSaveChanges.values().removeIf(value -> value == 0);
		if (toSaveChanges.isEmpty())
			return;
		log.info("Сохраняем деньги игрока " + playerId + ": changes " + toSaveChanges + ", coins " + toSaveCoins);
		// The task is queued on DefaultCoinsService's SQL ordering executor, with the player id
		// passed alongside it.
		DefaultCoinsService.getSqlOrderingExecutor().execute(() -> {
			List<Integer> exists = SQL
				.getJooq()
				.fetch("SELECT `coins_id` FROM `player_coins` WHERE `player_id`=?", playerId)
				.map(record -> record.get("coins_id", int.class));
			toSaveChanges.forEach((coinsName, change) -> {
				// Existing rows get the difference added in SQL. Missing rows are inserted with
				// the snapshot value plus the difference, so 0 stored and a change of 25 inserts
				// 25.
				if (exists.contains(coinsService.getCoinsIdByName(coinsName))) {
					SQL
						.getJooq()
						.execute("UPDATE `player_coins` SET `coins`=`coins` + ? WHERE `player_id`=? AND `coins_id`=?",
							change,
							playerId,
							coinsService.getCoinsIdByName(coinsName));
				} else {
					SQL
						.getJooq()
						.execute("INSERT INTO `player_coins`(`player_id`, `coins_id`, `coins`) VALUES (?,?,?)",
							playerId,
							coinsService.getCoinsIdByName(coinsName),
							toSaveCoins.getOrDefault(coinsName, 0) + change);
				}
			});
			log.info("Сохранили деньги игрока " + playerId + ": changes " + toSaveChanges + ", coins " + toSaveCoins);
		}, playerId);
	}

	@Nullable
	public Session getSession() {
		return Session.getSession(playerId);
	}

}
