/*
 * Loads poll definitions from the polls table and offers one eligible poll to each player who
 * joins. On join, once the player's chunk is being watched, checkPolls runs an async task. That
 * task loads the player's player_polls rows, filters the polls by language, online time, server,
 * visibility and per-player history, then picks one at random and starts it. A LOWEST-priority
 * chat listener takes the player's next chat message after /joinpoll reply as the answer. reload
 * also sets the static instance that PlayerPoll reads.
 */
package net.drasavel.bukkit.service.marketing.joinpoll;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.api.player.chunk.PlayerChunkService;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.RegexProfile;
import net.drasavel.core.api.ReloadableService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.apache.commons.lang3.RandomUtils;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@RegexProfile("hub.*")
@Service
public class JoinPollService implements ReloadableService, Listener
{

	private static final Logger log = Logger.getLogger(JoinPollService.class.getName());

	/**
	 * The whole list is replaced on each reload; eligibility filtering and getPollById read it.
	 */
	private List<Poll> polls;

	/**
	 * The instance is assigned in reload, so getInstance returns null until the first reload has
	 * run.
	 */
	private static JoinPollService instance;

	@Autowired
	private BukkitServerService serverService;

	@Autowired
	private PlayerChunkService playerChunkService;

	@PostConstruct
	@Override
	public void reload()
	{
		instance = this;

		// Each multi-line text column is split on newlines and every entry trimmed, so "a\n b "
		// gives ["a", "b"]. A shown value of 1 means the poll is visible; any other value hides
		// it.
		polls = SQL.getJooq().fetch("select * from polls")
				.map(record -> new Poll(
								record.get("id", int.class),
								Lang.forName(record.get("lang", String.class)),
								record.get("title", String.class),
								Stream.of(record.get("questions", String.class).split("\n"))
										.map(String::trim).collect(Collectors.toList()),
								Stream.of(record.get("reward_commands", String.class).split("\n"))
										.map(String::trim).collect(Collectors.toList()),
								record.get("repeat_delay_seconds", long.class),
								record.get("min_player_online_seconds", long.class),
								record.get("max_player_online_seconds", long.class),
								Stream.of(record.get("servers", String.class).split("\n"))
										.map(String::trim).collect(Collectors.toList()),
								record.get("shown", int.class) == 1
						));
	}

	@EventHandler
	public void on(PlayerJoinEvent event)
	{
		Session session = Session.getSession(event.getPlayer());
		// The consumer runs inside the AsyncScheduler task that checkPolls starts, so the random
		// pick and startPoll run there too.
		playerChunkService.runOnWatchingChunk(session, () -> checkPolls(session, playerPolls ->
		{
			PlayerPoll playerPoll = getRandomPlayerPoll(playerPolls);
			if (playerPoll != null)
			{
				startPoll(playerPoll);
			}
		}));
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void on(AsyncPlayerChatEvent event)
	{
		Session session = Session.getSession(event.getPlayer());

		// This key is set by the reply subcommand of /joinpoll and holds a zero-based question
		// index.
		Integer questionIndex = (Integer) session.getMetadata("join.poll.reply");
		if (questionIndex != null)
		{
			// The key is removed before the poll lookup, so only one message is ever consumed,
			// even if the poll has ended in the meantime.
			session.removeMetadata("join.poll.reply");

			PlayerPoll playerPoll = session.getMetadata("join.poll", PlayerPoll.class);
			if (playerPoll != null)
			{
				// Cancelling keeps the answer out of public chat.
				event.setCancelled(true);
				playerPoll.getAnswers().set(questionIndex, event.getMessage().trim());
				// The book is reopened so the player sees the new answer and, if every question is
				// answered, the clickable confirm button.
				playerPoll.showPoll();
				log.info("Игрок " + session.getName() + " ответил на вопрос '" + playerPoll.getPoll().getQuestions().get(questionIndex) + "', ответ: " + event.getMessage());
				session.sendTranslation("опрос.ответ.принят");
			}
		}
	}

	private void startPoll(PlayerPoll playerPoll)
	{
		playerPoll.start();
	}

	private PlayerPoll getRandomPlayerPoll(List<PlayerPoll> playerPolls)
	{
		if (playerPolls.isEmpty())
		{
			return null;
		}

		if (playerPolls.size() == 1)
		{
			return playerPolls.get(0);
		}

		// RandomUtils.nextInt excludes its upper bound, so with 3 polls the index is 0, 1 or 2.
		return playerPolls.get(RandomUtils.nextInt(0, playerPolls.size()));
	}

	private void checkPolls(Session session, Consumer<List<PlayerPoll>> consumer)
	{
		AsyncScheduler.run(() ->
		{
			// This blocking database read runs inside the async task, not on the calling thread.
			Map<Poll, PlayerPoll> playerPollMap = syncLoadPollsBySession(session);
			List<PlayerPoll> nowPolls = getOnlyPollNowBySession(session, playerPollMap);
			consumer.accept(nowPolls);
		});
	}

	private List<PlayerPoll> getOnlyPollNowBySession(Session session, Map<Poll, PlayerPoll> playerPollMap)
	{
		LocalDateTime now = LocalDateTime.now();
		// A bound of -1 disables the minimum or maximum online-time check. For example, min 3600
		// and max -1 excludes a player with 1800 seconds online. The current server must also
		// appear in the poll's servers list, and the poll must be shown.
		return polls.stream()
				.filter(poll -> poll.getLang().equals(session.getLang()))
				.filter(poll -> (poll.getMinPlayerOnlineSeconds() == -1 ||
						session.getPlayerData().getSecondsOnline() >= poll.getMinPlayerOnlineSeconds()) &&
						(poll.getMaxPlayerOnlineSeconds() == -1 ||
								session.getPlayerData().getSecondsOnline() <= poll.getMaxPlayerOnlineSeconds()) &&
						poll.getServers().contains(ServerUtils.CURRENT_SERVER_NAME) && poll.isShown())
				.map(poll ->
				{
					PlayerPoll playerPoll = playerPollMap.get(poll);
					// With no stored row, the player has never seen this poll: id -1 and tryCount
					// 0 make start insert a new row.
					if (playerPoll == null)
					{
						return new PlayerPoll(
								-1,
								poll,
								session,
								null,
								0,
								null,
								null);
					}

					// Once a poll has been answered or rejected, it is never offered to that
					// player again.
					if (playerPoll.getAnswerTime() != null || playerPoll.getRejectTime() != null)
					{
						return null;
					}

					// With a 86400-second repeat delay and a last poll 3600 seconds ago, the poll
					// is skipped until the delay has passed.
					if (ChronoUnit.SECONDS.between(playerPoll.getLastPollTime(), now) < poll.getRepeatDelaySeconds())
					{
						return null;
					}

					return playerPoll;
				})
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}

	private Map<Poll, PlayerPoll> syncLoadPollsBySession(Session session)
	{
		// Rows whose poll_id matches no loaded poll are dropped. If two rows resolve to equal Poll
		// keys, Collectors.toMap throws IllegalStateException.
		return SQL.getJooq().fetch("select id, poll_id, last_poll_time, try_count, answers_time, reject_time from player_polls where player_id = ?",
				session.getId())
				.stream()
				.map(record ->
				{
					Poll poll = getPollById(record.get("poll_id", int.class));
					if (poll == null)
					{
						return null; // Опрос удален
					}

					return new PlayerPoll(
							record.get("id", int.class),
							poll,
							session,
							record.get("last_poll_time", LocalDateTime.class),
							record.get("try_count", int.class),
							record.get("answers_time", LocalDateTime.class),
							record.get("reject_time", LocalDateTime.class)
					);
				})
				.filter(Objects::nonNull)
				.collect(Collectors.toMap(PlayerPoll::getPoll, playerPoll -> playerPoll));
	}

	private Poll getPollById(int id)
	{
		// This is a linear search that returns the first poll with that id, or null if none
		// matches.
		return polls.stream().filter(poll -> poll.getId() == id).findFirst().orElse(null);
	}

	public static JoinPollService getInstance()
	{
		return instance;
	}

}
