/*
 * Runs the question/report system. It loads open questions from the asks table, lets a moderator
 * answer one by typing in chat, and keeps the question menus current across servers through Redis.
 * onInit stores the static instance, subscribes to "new.ask" and "answer.ask", then registers the
 * menus and the default quick replies. An answer starts in the chat handler, which picks up the
 * "question" metadata set by Question.setModer. answerQuestion then mails the player, logs both
 * sides, publishes the events and deletes the question. Question and the menus reach the
 * collaborators through the getters and getInstance.
 */
package net.drasavel.bukkit.service.questions;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.questions.gui.IndividualGuiMenuQuestion;
import net.drasavel.bukkit.service.questions.gui.IndividualGuiMenuQuestions;
import net.drasavel.bukkit.service.questions.gui.IndividualGuiMenuQuickAnswer;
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
     * Assigned in onInit and null before it runs. Question uses it to reach PlayerService.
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
        // One listener serves both channels; it ignores the channel and payload and just reloads
        // the question pages.
        JedisPubSubListener listener = (channel, message) -> Scheduler.run(() -> guiService.reloadGuiPages(IndividualGuiMenuQuestions.class));
        Redis.getJedis().subscribe(listener, "new.ask");
        Redis.getJedis().subscribe(listener, "answer.ask");
        onEnable();
    }

    /**
     * Runs at init and again after every config reload.
     */
    public void onEnable() {
        guiService.registerGuiPages(IndividualGuiMenuQuestions.class, IndividualGuiMenuQuestions::new);
        guiService.registerGui(IndividualGuiMenuQuestion.class, IndividualGuiMenuQuestion::new);
        guiService.registerGui(IndividualGuiMenuQuickAnswer.class, (key, session) -> new IndividualGuiMenuQuickAnswer(key, session, playerService, this));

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
     * The server lookup may give null, which Question displays as "???".
     */
    public Question recordToQuestion(Record record) {
        return new Question(
                record.get("id", int.class),
                record.get("player_id", int.class),
                serverService.getServer(record.get("server_id", int.class)),
                record.get("date", Timestamp.class),
                record.get("text", String.class)
        );
    }

    /**
     * The consumer is called on the AsyncScheduler thread, not the caller's. At most 1000 rows are
     * read.
     */
    public void getQuestions(Consumer<List<Question>> consumer) {
        AsyncScheduler.run(() -> {
            List<Question> reports = SQL.getJooq().fetch("SELECT `id`, `player_id`, `server_id`, `date`, `text` FROM `asks` LIMIT 1000").map(this::recordToQuestion);
            // ids is parallel to reports by index. A player with no display name gets null, which
            // replaces the placeholder name.
            List<Integer> ids = reports.stream().map(Question::getPlayerId).collect(Collectors.toList());
            Map<Integer, String> list = displayNameService.getDisplayNames(ids);
            for (int i = 0; i < reports.size(); i++) {
                reports.get(i).setPlayerName(list.get(ids.get(i)));
            }
            consumer.accept(reports);
        });
    }

    /**
     * LOWEST priority lets this run before other chat listeners. removeMetadata both reads and
     * clears the link, so only the moderator's next message is consumed.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChatEvent(AsyncPlayerChatEvent event) {
        Session session = Session.getSession(event.getPlayer());
        String msg = event.getMessage();
        Question question = session.removeMetadata("question", Question.class);
        if (question != null) {
            // The check is a case-insensitive prefix match, so "Cancel please" also cancels.
            if (!msg.toLowerCase().startsWith("отмена") && !msg.toLowerCase().startsWith("cancel")) {
                PlayerData questionPlayer = playerService.getPlayer(question.getPlayerId());

                session.sendTranslation("репорт_отвечен_full",
                        "%question%", question.getText(),
                        "%server%", question.getServerName(),
                        "%lang%", questionPlayer.getLang().name(),
                        "%answer%", msg);

                // Cancelled so the answer is not broadcast as normal chat.
                event.setCancelled(true);

                answerQuestion(
                        question,
                        session,
                        questionPlayer,
                        event.getMessage(),
                        Message.getTranslation(
                                "репорт.ответ.почта",
                                questionPlayer.getLang()
                                , "{text}", question.getText()
                                , "{reply}",  event.getMessage()
                                , "{player}", questionPlayer.getName()));
            } else {
                session.sendTranslation("репорт_отклонен");
                event.setCancelled(true);
            }
        }
    }

    /**
     * The mail insert, logs and Redis messages run asynchronously. question.remove() runs at once
     * on the calling thread, so the row can be deleted before the mail is written. The mail sender
     * id is 0.
     */
    public void answerQuestion(Question question, Session session, PlayerData playerData, String message, String fullReply) {
        AsyncScheduler.run(() -> {
            SQL.getJooq().execute("INSERT INTO `mail`(`sender_id`, `recipient_id`, `text`, `time`) VALUES (?,?,?,?);",
                    0,
                    question.getPlayerId(),
                    fullReply,
                    new Timestamp(System.currentTimeMillis())
            );

            serverLoggerService.log(session.getId(), "Replied to question " + playerData.getName() + "(" + question.getText() + "): " + message);
            serverLoggerService.log(playerData.getId(), "Question reply from " + session.getName() + "(" + question.getText() + "): " + message);

            Redis.getJedis().publish("mail.new", 0 + "☭" + question.getPlayerId());

            // Fields are joined with ☭ in this order: question id, player name, moderator display
            // name, question text, reply. Every server subscribed to "answer.ask" reloads its
            // question pages when this arrives.
            Redis.getJedis().publish("answer.ask", question.getId() + "☭" +
                    playerData.getName() + "☭" +
                    session.getDisplayName() + "☭" +
                    question.getText() + "☭" +
                    message);
        });
        question.remove();
    }

    /**
     * Matches sessions by language name, ignoring case, and reloads question pages only for those
     * viewers.
     */
    public void reloadReportGui(String lang) {
        for (Session session : Session.getSessions()) {
            if (session.getLang().getName().equalsIgnoreCase(lang)) {
                guiService.reloadGuiPages(session, IndividualGuiMenuQuestions.class);
            }
        }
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
