/*
 * Holds one player's progress in one poll: the player_polls row id (-1 until the row is inserted),
 * attempt count, timestamps and answers. start registers the object in session metadata, resets
 * the answers, writes the row asynchronously and then opens the poll book through Scheduler.
 * showPoll renders each question as a clickable line that runs /joinpoll reply. done saves the
 * answers and runs the reward commands from the console, while cancel records a reject time.
 * Lombok's @Data supplies the accessors that the command and service use.
 */
package net.drasavel.bukkit.service.marketing.joinpoll;

import static net.drasavel.core.api.Message.getTranslation;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import lombok.Data;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.bukkit.util.chatcomponent.ChatComponent;
import net.drasavel.bukkit.util.chatcomponent.Click;
import net.drasavel.bukkit.util.chatcomponent.Hover;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.SQL;
import net.drasavel.core.util.Try;

import org.bukkit.Bukkit;

@Data
public class PlayerPoll
{

	private static final Logger log = Logger.getLogger(PlayerPoll.class.getName());

	private static final JoinPollService joinPollService = JoinPollService.getInstance();

	/**
	 * A value of -1 means no database row exists yet; updateDatabaseOnStart replaces it with the
	 * generated row's id.
	 */
	private int id;

	private Poll poll;
	private Session session;
	private LocalDateTime lastPollTime;
	private int tryCount;
	/**
	 * The constructor does not set this list; it stays null until start fills it.
	 */
	private List<String> answers;
	private LocalDateTime answerTime;
	private LocalDateTime rejectTime;

	public PlayerPoll(int id, Poll poll, Session session, LocalDateTime lastPollTime, int tryCount, LocalDateTime answerTime, LocalDateTime rejectTime)
	{
		this.id = id;
		this.poll = poll;
		this.session = session;
		this.lastPollTime = lastPollTime;
		this.tryCount = tryCount;
		this.answerTime = answerTime;
		this.rejectTime = rejectTime;
	}

	public void start()
	{
		// For an inactive session nothing happens: no metadata is set and nothing is written to
		// the database.
		if (!session.isActive())
		{
			return;
		}
		session.setMetadata("join.poll", this);
		log.info("Игрок " + session.getName() + " начал опрос с id = " + poll.getId());
		// The list is pre-filled with one null per question, e.g. [null, null, null] for 3
		// questions, so that answers.set(index) works and null marks an unanswered question.
		answers = new ArrayList<>(poll.getQuestions().size());
		for (int i = 0; i < poll.getQuestions().size(); i++)
		{
			answers.add(null);
		}
		lastPollTime = LocalDateTime.now();
		// A new row starts at 1 attempt; an existing row increments the count loaded from the
		// database.
		if (id == -1)
		{
			tryCount = 1;
		}
		else
		{
			tryCount++;
		}
		// showPoll runs only after the row has been written.
		updateDatabaseOnStart(this::showPoll);
	}

	public void showPoll()
	{
		ChatComponent component = new ChatComponent(poll.getTitle() + "\n \n");
		int i = 0, countAnswers = 0;
		for (String question : poll.getQuestions())
		{
			// The variable i indexes answers in step with the questions and is the zero-based
			// index sent to /joinpoll reply, while the displayed number is one-based.
			String answer = answers.get(i);
			String number = String.valueOf(i + 1);
			if (answer == null)
			{
				component.addText(getTranslation("опрос.вопрос.без.ответа", session.getLang(),
						"{number}", number),
						Hover.show_text,
						getTranslation("опрос.вопрос.без.ответа.hover", session.getLang(),
								"{number}", number, "{question}", question),
						Click.run_command,
						"/joinpoll reply " + i);
			}
			else
			{
				countAnswers++;
				component.addText(getTranslation("опрос.вопрос.с.ответом", session.getLang(),
						"{number}", number),
						Hover.show_text,
						getTranslation("опрос.вопрос.с.ответом.hover", session.getLang(),
								"{number}", number, "{question}", question,
								"{answer}", answer),
						Click.run_command,
						"/joinpoll reply " + i);
			}

			i++;
			component.addText("\n");
		}

		component.addText(" \n");
		// The confirm text is clickable only when every question has an answer: with 2 of 3
		// answered, the not-ready text appears with no click action.
		if (countAnswers < answers.size())
		{
			component.addText(getTranslation("опрос.подтвердить.ответы.не.готово", session.getLang()), Hover.show_text,
					getTranslation("опрос.подтвердить.ответы.не.готово.hover", session.getLang()));
		}
		else
		{
			component.addText(getTranslation("опрос.подтвердить.ответы.готово", session.getLang()), Hover.show_text,
					getTranslation("опрос.подтвердить.ответы.готово.hover", session.getLang()),
					Click.run_command, "/joinpoll done");
		}

		// The cancel option appears only until the first answer is given.
		if (countAnswers == 0)
		{
			component.addText("\n \n");
			component.addText(getTranslation("опрос.отменить.опрос", session.getLang()), Hover.show_text,
					getTranslation("опрос.отменить.опрос.hover", session.getLang()),
					Click.run_command, "/joinpoll cancel");
		}

		PlayerUtils.openBook(session, component);
	}

	private void updateDatabaseOnStart(Runnable done)
	{
		AsyncScheduler.run(() ->
		{
			if (this.id == -1)
			{
				SQL.getJooq().execute("INSERT INTO `player_polls` (`player_id`, `poll_id`, `last_poll_time`, `try_count`) VALUES (?, ?, ?, ?)",
						session.getId(), poll.getId(), lastPollTime, tryCount);
				// The new id is read back by player_id and poll_id right after the insert.
				this.id = SQL.getJooq().fetchOne("select id from player_polls where player_id = ? and poll_id = ?", session.getId(), poll.getId()).get("id", int.class);
			}
			else
			{
				SQL.getJooq().execute("update player_polls set last_poll_time = ?, try_count = ? where id = ?", lastPollTime, tryCount, id);
			}
			// The callback is handed to Scheduler.run rather than run inside the async task.
			Scheduler.run(() -> done.run());
		});
	}

	public void done()
	{
		// The metadata is removed first, so later /joinpoll commands report that the player has no
		// active poll.
		session.removeMetadata("join.poll");
		log.info("Игрок " + session.getName() + " прошел опрос с id = " + poll.getId());
		AsyncScheduler.run(() -> {
			// Answers are joined with newlines, so ["yes", "no"] is stored as "yes\nno".
			SQL.getJooq().execute("update player_polls set answers = ?, answers_time = ? where id = ?", String.join("\n", answers), LocalDateTime.now(), id);
			Scheduler.run(() ->
			{
				// Выдаем награду
				for (String rewardCommand : poll.getRewardCommands())
				{
					// Each reward command is wrapped in its own Try.ignore call, separately from
					// the others.
					Try.ignore(() -> {
						String finalCommand = replaceParamsCommand(rewardCommand);
						log.info("Выдаем награду игроку " + session.getName() + ": " + finalCommand);
						Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCommand);
					});
				}
				session.sendTranslation("опрос.пройден");
			});
		});
	}

	private String replaceParamsCommand(String command)
	{
		// Only {player} is substituted: "give {player} diamond 1" becomes that command with the
		// player's name in place of {player}.
		return command
				.replace("{player}", session.getPlayer().getName());
	}

	public void cancel()
	{
		session.removeMetadata("join.poll");
		log.info("Игрок " + session.getName() + " отменил опрос с id = " + poll.getId());
		AsyncScheduler.run(() -> {
			// Setting reject_time makes JoinPollService skip this poll for the player from then
			// on.
			SQL.getJooq().execute("update player_polls set reject_time = ? where id = ?", LocalDateTime.now(), id);
			Scheduler.run(() -> session.sendTranslation("опрос.отменен"));
		});
	}

}
