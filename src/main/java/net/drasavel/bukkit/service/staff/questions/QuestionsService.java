/*
 * Coordinates staff answers to player questions stored in the asks table. A moderator picks a
 * question in the GUIs registered here, which stores it in their session. onChatEvent takes their
 * next chat line as the answer and hands it to answerQuestion, which mails the asker, logs both
 * sides and broadcasts over Redis. Messages on new.ask and answer.ask make every subscribed server
 * rebuild its question pages. Database and Redis work runs on AsyncScheduler, and GUI reloads go
 * through Scheduler.
 */
package net.drasavel.bukkit.service.staff.questions;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.staff.questions.gui.IndividualGuiMenuQuestion;
import net.drasavel.bukkit.service.staff.questions.gui.IndividualGuiMenuQuestions;
import net.drasavel.bukkit.service.staff.questions.gui.IndividualGuiMenuQuickAnswer;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.api.DisplayNameService;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.PlayerLoggerService;
import net.drasavel.core.api.PlayerService;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ua.lokha.jediswrapper.JedisPubSubListener;

@Service
public class QuestionsService extends ConfigurableService implements Listener {

    /**
     * Static handle that Question uses to reach the player service; set in onInit.
     */
    private static QuestionsService instance;

    @Autowired
    private GuiService guiService;
    @Autowired
    private PlayerLoggerService serverLoggerService;
    @Autowired
    private DisplayNameService displayNameService;
    @Autowired
    private PlayerService playerService;
    @Autowired
    private BukkitServerService serverService;

    @PostConstruct
    public void onInit() {
        instance = this;

        // The channel and message content are ignored, so any publish on the two channels, clear
        // notices included, only triggers a reload. The reload is handed to Scheduler rather than
        // run inside the subscriber callback.
        JedisPubSubListener listener = (channel, message) -> {
            Scheduler.run(() -> {
                guiService.reloadGuiPages(IndividualGuiMenuQuestions.class);
            });
        };
        Redis.getJedis().subscribe(listener, "new.ask");
        Redis.getJedis().subscribe(listener, "answer.ask");

        // The subscriptions happen once here, while onEnable also reruns after config reloads. A
        // reload therefore re-registers the GUIs without subscribing twice.
        onEnable();
    }

    public void onEnable() {
        guiService.registerGuiPages(IndividualGuiMenuQuestions.class, IndividualGuiMenuQuestions::new);
        guiService.registerGui(IndividualGuiMenuQuestion.class, IndividualGuiMenuQuestion::new);
        // The quick answer GUI is given the player service and this service explicitly.
        guiService.registerGui(IndividualGuiMenuQuickAnswer.class, (key, session) -> new IndividualGuiMenuQuickAnswer(key, session, playerService, this));

        // Writes the default quick reply translation keys only when the entry is missing, so an
        // edited list survives reloads.
        getConfig().setIfNotExist("quick-reply", Arrays.asList(
                "question.quick_reply.player_punished",
                "question.quick_reply.tell_more",
                "question.quick_reply.offline",
                "question.quick_reply.no_violation",
                "question.quick_reply.to_devs",
                "question.quick_reply.invalid_player",
                "question.quick_reply.idea"
        ));
    }

    @Override
    public void afterConfigReload() {
        onEnable();
    }

    /**
     * server_id is resolved through the server service, and the display name is filled in later by
     * getQuestions.
     */
    public Question recordToQuestion (Record record) {
        return new Question(
                record.get("id", int.class),
                record.get("player_id", int.class),
                serverService.getServer(record.get("server_id", int.class)),
                record.get("date", Timestamp.class),
                record.get("text", String.class)
        );
    }

    /**
     * The consumer runs on the async thread, not on the caller's thread.
     */
    public void getQuestions (Consumer<List<Question>> consumer) {
        AsyncScheduler.run(() -> {
            // Reads at most 1000 rows with no ORDER BY, so their order is whatever the database
            // returns.
            List<Question> reports = SQL.getJooq().
                    fetch("SELECT `id`, `player_id`, `server_id`, `date`, `text` FROM `asks` LIMIT 1000")
                    .map(this::recordToQuestion);
            // ids lines up with reports by index, so ids.get(i) is the asker of reports.get(i).
            // All the names come from one batch lookup.
            List<Integer> ids = reports.stream().map(Question::getPlayerId).collect(Collectors.toList());
            Map<Integer, String> list = displayNameService.getDisplayNames(ids);
            for (int i = 0; i < reports.size(); i++) {
                reports.get(i).setPlayerName(list.get(ids.get(i)));
            }
            consumer.accept(reports);
        });
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChatEvent(AsyncPlayerChatEvent event) {
        Session session = Session.getSession(event.getPlayer());
        String msg = event.getMessage();
        // removeMetadata both fetches and clears the claimed question. Only the moderator's next
        // message is treated as a reply, whether it answers or cancels.
        Question question = session.removeMetadata("question", Question.class);
        if (question != null) {
            // Cancelling with either word drops the claim without deleting the question, so it
            // stays listed for someone else to answer.
            if (msg.toLowerCase().startsWith("отмена") || msg.toLowerCase().startsWith("cancel")) {
                session.sendTranslation("репорт_отклонен");
                event.setCancelled(true);
                return;
            }
            PlayerData questionPlayer = playerService.getPlayer(question.getPlayerId());
            // Echoes the question, server, asker's language and answer back to the moderator
            // before the mail goes out.
            session.sendTranslation("репорт_отвечен_full",
                    "%question%", question.getText(),
                    "%server%", question.getServer().getName(),
                    "%lang%", questionPlayer.getLang().name(),
                    "%answer%", msg
            );
            event.setCancelled(true);
            // recursive is true, so identical questions from other players get the same reply. The
            // mail text is rendered in each asker's own language.
            answerQuestion(
                    question,
                    session,
                    questionPlayer,
                    event.getMessage(),
                    asker -> Message.getTranslation(
                            "репорт.ответ.почта",
                            asker.getLang(),
                            "{text}", question.getText(),
                            "{reply}", event.getMessage(),
                            "{player}", asker.getName()
                    ),
                    true
            );
        }
    }

    /**
     *
     * @param question репорт
     * @param session куда написать
     * @param playerData от какого имени
     * @param message сообщение
     * @param response оповещение в почте
     * @param recursive ответить ли и на другие вопросы с тем же текстом
     */
    public void answerQuestion(Question question, Session session, PlayerData playerData, String message, Function<PlayerData, String> response, boolean recursive) {
        // Inserts a mail row with sender 0, then logs one entry for the moderator and one for the
        // asker. It then publishes mail.new for the recipient, and answer.ask with the id, asker,
        // moderator display name, question and answer joined by a separator. The answer.ask
        // message also makes every server reload its question pages.
        AsyncScheduler.run(() -> {
            SQL.getJooq().execute("INSERT INTO `mail`(`sender_id`, `recipient_id`, `text`, `time`) VALUES (?,?,?,?);", 0, question.getPlayerId(),
                    response.apply(playerData), new Timestamp(System.currentTimeMillis()));
            serverLoggerService.log(session.getId(), "Replied to question " + playerData.getName() + "(" + question.getText() + "): " + message);
            serverLoggerService.log(playerData.getId(), "Question reply from " + session.getName() + "(" + question.getText() + "): " + message);
            Redis.getJedis().publish("mail.new", "0☭" + question.getPlayerId());
            Redis.getJedis().publish("answer.ask", question.getId() + "☭" + playerData.getName() + "☭" + session.getDisplayName()+ "☭" + question.getText() + "☭" + message);
        });
        // The matching runs only one level deep, because copies are answered with recursive false.
        // The id check stops the original from being answered twice, since its async delete may
        // not have run by the time the list is read.
        if (recursive)
            getQuestions(questions -> {
                questions.stream().filter(ask -> ask.getText().equals(question.getText()) && ask.getId() != question.getId()).forEach(quest -> answerQuestion(quest, session, playerService.getPlayer(quest.getPlayerId()), message, response, false));
            });
        // Called right after the async work is queued, so the moderator's claim clears at once
        // while the row delete happens in the background.
        question.remove();
    }

    /**
     * Matches sessions by language name ignoring case; for example, the argument ru matches a
     * language named RU.
     */
    public void reloadReportGui(String lang) {
        for (Session session : Session.getSessions()) {
            if (session.getLang().getName().equalsIgnoreCase(lang)) {
                guiService.reloadGuiPages(session, IndividualGuiMenuQuestions.class);
            }
        }
    }

    /**
     * Deletes every row. The answer.ask publish is a free-text notice, and subscribers reload
     * their pages regardless of its content.
     */
    public void clear(Session session) {
        AsyncScheduler.run(() -> {
            SQL.getJooq().execute("DELETE FROM `asks`");
            serverLoggerService.log(session.getId(), "Cleared all questions");
            Redis.getJedis().publish("answer.ask", session.getName() + " очистил все вопросы/репорты.");
        });
    }

    public void clear(Session session, String example) {
        AsyncScheduler.run(() -> {
            // The text is wrapped in % so it matches anywhere in the question; for example, spam
            // becomes %spam%.
            SQL.getJooq().execute("DELETE FROM `asks` WHERE text LIKE ?", "%" + example + "%");
            serverLoggerService.log(session.getId(), "Cleared all questions, where text contains '" + example + "'");
            Redis.getJedis().publish("answer.ask", session.getName() + " очистил все вопросы/репорты, которые содержат '" + example + "'.");
        });
    }

    public GuiService getGuiService() {
        return guiService;
    }

    public PlayerLoggerService getServerLoggerService() {
        return serverLoggerService;
    }

    public DisplayNameService getDisplayNameService() {
        return displayNameService;
    }

    public PlayerService getPlayerService() {
        return playerService;
    }

    public BukkitServerService getServerService() {
        return serverService;
    }

    public static QuestionsService getInstance() {
        return instance;
    }
}
