/*
 * Shows a top-10 leaderboard hologram for one statistic, reading rows from the SQL table chosen by
 * its TopType. A holo built with the default type owns one child holo for each other type.
 * Clicking cycles a player through the types, and a weak per-player map records the choice so that
 * spawn and remove go to the selected child. updateText refreshes the children first, then builds
 * one multi-language message and passes setText to Scheduler.run. Lines containing
 * {player_position} are filled per viewer in a background task, using a place lookup that goes
 * from a 5-minute in-memory cache to Redis keys with 10-minute expiry and then to SQL.
 */
package net.drasavel.bukkit.service.gamesystems.holo;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.SneakyThrows;

import net.drasavel.bukkit.api.cliententity.ClientEntityUseEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.DisplayNameService;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.jooq.Record;
import org.jooq.Result;

import ua.lokha.jediswrapper.JedisPipeline;

public class UpdatableTopHolo extends ConfigurableHolo {

	private static final Logger log = Logger.getLogger(UpdatableTopHolo.class.getName());
	/**
	 * The first declared constant, WEEK. Only a holo of this type creates children, so reordering
	 * the enum changes which holo is the parent.
	 */
	private static final TopType DEFAULT_TOP_TYPE = TopType.values()[0];
	private static final DisplayNameService displayNameService = HoloService.getInstance().getDisplayNameService();
	private final int statisticID;
	private final String text;
	private final TopType topType;
	/**
	 * Holds one child holo per non-default type. It stays null in children, which is how
	 * updateText and onClick tell a parent from a child.
	 */
	private Map<TopType, UpdatableTopHolo> otherTypes;
	/**
	 * A player with no entry sees this holo itself. Weak keys let an entry go once its Player
	 * object is no longer referenced elsewhere.
	 */
	private final Map<Player, UpdatableTopHolo> otherSelectedType = new WeakHashMap<>();

	/**
	 * Sentinel for players with no statistic row, because a Guava cache cannot hold null.
	 * transformAbsent compares against it by identity and turns it into null before callers see
	 * it.
	 */
	public static final UpdatableTopHolo.TopPos ABSENT = new UpdatableTopHolo.TopPos( -1, -1, -1 );
	// Кэширует места игроков на 5 минут
	private final Cache<Integer, UpdatableTopHolo.TopPos> cachePlaces = CacheBuilder.newBuilder()
		.expireAfterWrite( 5, TimeUnit.MINUTES )
		.build();

	public UpdatableTopHolo(Location location, String text, int statisticID, String name) {
		this(location, text, statisticID, name, DEFAULT_TOP_TYPE);
	}

	public UpdatableTopHolo(Location location, String text, int statisticID, String name, TopType topType) {
		super(location, name, text);
		this.statisticID = statisticID;
		this.text = text;
		this.topType = topType;
		// This runs before otherTypes is assigned, so it loads only this holo's own text. Each
		// child loads its text in its own constructor.
		updateText();

		if (topType.equals(DEFAULT_TOP_TYPE)) {
			otherTypes = new HashMap<>();
			for (TopType type : TopType.values()) {
				if (!type.equals(DEFAULT_TOP_TYPE)) {
					// Children get a non-default type, so they take the else branch and never
					// create children of their own, which keeps the tree one level deep.
					otherTypes.put(type, new UpdatableTopHolo(location, text, statisticID, name, type));
				}
			}
		} else {
			System.out.println("Добавляем только один тип - " + topType);
		}
	}

	/**
	 * @param location       локация
	 * @param text           текст
	 * @param statisticName  Статистика
	 */
	public UpdatableTopHolo(Location location, String text, String statisticName) {
		// Resolves the statistic id by name. The same name then becomes the holo name.
		this(location, text, SQL.getJooq().fetchOne("SELECT `id` FROM `statistics` WHERE `name`=? LIMIT 1", statisticName).get("id", int.class), statisticName);
	}

	@Override
	public List<Integer> getEntityIds() {
		// The result is a new list, with the ids of every child currently selected by some player
		// appended.
		List<Integer> list = new LinkedList<>(super.getEntityIds());
		if (otherSelectedType != null) {
			for (UpdatableTopHolo holo : otherSelectedType.values())
				list.addAll(holo.getEntityIds());
		}
		return list;
	}

	@Override
	public void spawn(Session session) {
		// A player who picked another type is shown that child instead of this holo.
		UpdatableTopHolo holo = otherSelectedType.get(session.getPlayer());
		if (holo == null) {
			super.spawn(session);
		} else {
			holo.spawn(session);
		}
	}

	@Override
	public void remove(Session session) {
		UpdatableTopHolo holo = otherSelectedType.get(session.getPlayer());
		if (holo == null) {
			super.remove(session);
		} else {
			holo.remove(session);
		}
	}

	/**
	 * Обновление текста топа
	 */
	public void updateText() {
		// Обновляем текст у всех остальных типов
		if (otherTypes != null) {
			for (UpdatableTopHolo holo : otherTypes.values()) {
				holo.updateText();
			}
		}

		// Takes the ten highest values. Places are numbered 1 to 10 in fetch order, so tied values
		// still get consecutive places here.
		Result<Record> records = SQL.getJooq().fetch("SELECT `player_id`, `value` FROM `" + topType.getStatisticTable() + "` WHERE `statistic_id` = ? ORDER BY `value` DESC LIMIT 10", this.statisticID);
		List<UpdatableTopHolo.TopPos> top = new LinkedList<>();
		int i = 1;
		for (Record record : records) {
			top.add( new UpdatableTopHolo.TopPos(record.get("player_id", int.class), record.get("value", int.class), i++ ) );
		}

		// Looks up the display names in one batch for every listed player id.
		Map<Integer, String> names = displayNameService.getDisplayNames( Lists.transform( top, UpdatableTopHolo.TopPos::getPlayerId ) );
		List<Message> lines = new ArrayList<>();
		for (UpdatableTopHolo.TopPos pos : top) {
			final Message line = new Message("top.pattern.line", "{player}", names.get( pos.getPlayerId() ), "{pos}", String.valueOf( pos.getPlace() ) ).replace("{value}", langs -> String.valueOf(pos.count));
			lines.add(line);
		}
		final Message message = new Message("top.pattern");
		// {main} is resolved per language: each line is translated into the requested language and
		// the lines are joined with newlines, so one message serves every viewer.
		message.replace( "{main}", lang -> lines.stream().map( line -> line.translate(lang) ).collect(Collectors.joining("\n")) );
		message.replace("{header}", new Message(text));
		message.replace("{type}", new Message("holo.top." + topType.name()));
		// Отправляем текст обратно в голограмму
		Scheduler.run(() -> {
            setText(message);
        });
	}

	/**
	 * Замена плейсхолдеров в тексте в этом методе приведет к асинхронной обработке
	 */
	@Override
	protected void onSend(Player player, ArmorStand armorStand) {
		// Only a line holding {player_position} takes the per-viewer path. Every other line is
		// sent at once.
		final String customName = armorStand.getCustomName();
		if ( customName != null && customName.contains("{player_position}") ) {
			if (getView().contains( player )) {
				// The place lookup may hit Redis and SQL, so it runs as a task. super.onSend is
				// called inside the task, after the name has been replaced, so what is sent
				// carries the viewer's own line.
				final AsyncScheduler.DecoratedRunnable task = new AsyncScheduler.DecoratedRunnable(() -> {
					final Session session = Session.getSession(player);
					final UpdatableTopHolo.TopPos pos = getPlayerPlace( session.getId() );
					if ( pos != null ) {
						armorStand.setCustomName( customName.replace( "{player_position}", Message.getTranslation( "top.pattern.line", session.getLang(), "{player}", session.getDisplayName(), "{pos}", String.valueOf( pos.getPlace() ), "{value}", String.valueOf( pos.getCount() ) ) ) );
						super.onSend(player, armorStand);
					} else {
						// With no place, the placeholder is simply removed from the line.
						armorStand.setCustomName( customName.replace( "{player_position}", "" ) );
						super.onSend(player, armorStand);
					}
				});
				// Uses the service's executor when one is set, otherwise the shared
				// AsyncScheduler.
				if (HoloService.getInstance().getScheduler() != null) {
					HoloService.getInstance().getScheduler().execute(task);
				} else {
					AsyncScheduler.run(task);
				}
			}
		} else {
			super.onSend(player, armorStand);
		}
	}

	/**
	 * Lets the checked exception from Cache.get escape without a throws clause.
	 */
	@SneakyThrows
	public UpdatableTopHolo.TopPos getPlayerPlace(int playerId) {
		// Lookup goes from the cache to Redis to SQL. For example, player 42 with statistic 3 and
		// type WEEK uses the keys "updatable-top-holo:42-3-week:value" and
		// "updatable-top-holo:42-3-week:place".
		return transformAbsent( (cachePlaces.get( playerId, () -> {
			final String domain = "updatable-top-holo:" + playerId + "-" + statisticID + "-" + topType.name().toLowerCase() + ":";
			final String valueString = Redis.getJedis().get( domain + "value" );

			if ( StringUtils.isNotBlank( valueString ) ) {
				// "-1" marks a player with no row, so SQL is not queried again until that key
				// expires.
				if ( valueString.equals( "-1" ) ) {
					return ABSENT;
				}

				try {
					final int value = Integer.parseInt( valueString );
					final int place = Integer.parseInt( Redis.getJedis().get( domain + "place" ) );

					return new UpdatableTopHolo.TopPos(playerId, value, place);
				} catch ( Exception e ) {
					log.info("Ошибка получения данных из redis для playerId " + playerId + ", statisticId " + statisticID + ", topType " + topType);
					e.printStackTrace();
				}
			}

			// Выбираем место у игрока
			final Record valueRecord = SQL.getJooq().fetchOne("SELECT `value` FROM `" + topType.getStatisticTable() + "` WHERE player_id =? AND statistic_id =?", playerId, statisticID);
			if ( valueRecord == null ) {
				// Нет места - записываем ошибку в кэш на 10 минут не спрашиваем
				Redis.getJedis().setex(domain + "value", (int) TimeUnit.MINUTES.toSeconds( 10 ), "-1");
				return ABSENT;
			}
			int value = valueRecord.get( "value", Integer.class );

			// Выбираем позицию
			final Record position = SQL.getJooq().fetchOne("SELECT COUNT(*) as pos FROM `" + topType.getStatisticTable() + "` WHERE `statistic_id`=? AND " + "`value` > ? ", statisticID, value);
			// The place is one more than the count of strictly higher values, so ties share a
			// place: values 50, 40, 40 and 30 give places 1, 2, 2 and 4.
			int place = position.get("pos", Integer.class) + 1;

			// Both keys are sent in one pipeline with the same 10-minute expiry.
			// Try-with-resources closes the pipeline.
			try (JedisPipeline pipeline = Redis.getJedis().pipelined()) {
				pipeline.setex( domain + "value", (int) TimeUnit.MINUTES.toSeconds( 10 ), String.valueOf( value ) );
				pipeline.setex( domain + "place", (int) TimeUnit.MINUTES.toSeconds( 10 ), String.valueOf( place ) );
			}
			return new UpdatableTopHolo.TopPos( playerId, value, place );
		} ) ) );
	}

	@Override
	public void onClick(ClientEntityUseEvent event) {
		super.onClick(event);
		if (otherTypes != null && !otherTypes.isEmpty()) {
			changeTopType(event.getSession());
		}
	}

	private void changeTopType(Session session) {
		PlayerUtils.playSound(session.getPlayer(), Sound.UI_BUTTON_CLICK);
		// The entry is removed first so that a later spawn(session) finds no selection and shows
		// this holo itself.
		UpdatableTopHolo currentHolo = otherSelectedType.remove(session.getPlayer());
		TopType currentTopType;
		if (currentHolo != null) {
			currentHolo.remove(session);
			currentTopType = currentHolo.getTopType();
		} else {
			// With no child selected the player is viewing this holo. The overridden remove then
			// finds no entry and calls super.remove.
			remove(session);
			currentTopType = DEFAULT_TOP_TYPE;
		}
		TopType[] values = TopType.values();
		TopType newTopType;
		// Cycles by ordinal, WEEK to MONTH to ALL_TIME and back to WEEK. For example, ALL_TIME has
		// ordinal 2, which is at least length 3 minus 1, so the next type is WEEK.
		if (currentTopType.ordinal() >= values.length - 1) {
			newTopType = DEFAULT_TOP_TYPE;
		} else {
			newTopType = values[currentTopType.ordinal() + 1];
		}
		if (newTopType.equals(DEFAULT_TOP_TYPE)) {
			spawn(session);
		} else {
			UpdatableTopHolo newHolo = otherTypes.get(newTopType);
			newHolo.spawn(session);
			otherSelectedType.put(session.getPlayer(), newHolo);
		}
	}

	@Override
	public String getText() {
		// Returns the header text given to the constructor, not the rendered message. HoloUtils
		// saves this value.
		return this.text;
	}

	public int getStatisticID() {
		return statisticID;
	}

	public TopType getTopType() {
		return topType;
	}

	public enum TopType {

		WEEK("player_statistics_7d"),
		MONTH("player_statistics_30d"),
		ALL_TIME("player_statistics");

		private final String statisticTable;

		public String getStatisticTable() {
			return statisticTable;
		}

		TopType(String statisticTable) {
			this.statisticTable = statisticTable;
		}
	}

	@Data
	@AllArgsConstructor( access = AccessLevel.PRIVATE )
	private static class TopPos {
		private final int playerId;
		private final int count;
		private int place;

		@Override
		public String toString() {
			return "TopPos{playerId=" + playerId + ", count=" + count + "}";
		}
	}
	/**
	 * Maps the ABSENT sentinel to null and passes every other value through unchanged.
	 */
	public static UpdatableTopHolo.TopPos transformAbsent( UpdatableTopHolo.TopPos topPos ) {
		return ( topPos == UpdatableTopHolo.ABSENT ) ? null : topPos;
	}
}
