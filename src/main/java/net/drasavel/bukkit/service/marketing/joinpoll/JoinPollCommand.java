/*
 * Handles the /joinpoll subcommands for a player who has a join poll stored in session metadata
 * under "join.poll". The reply subcommand records which question the player is answering, so that
 * JoinPollService's chat listener takes their next chat message as the answer. The done subcommand
 * completes the poll once every question has an answer, and cancel rejects it.
 */
package net.drasavel.bukkit.service.marketing.joinpoll;

import java.util.Objects;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(JoinPollService.class)
@Component
public class JoinPollCommand extends BukkitCommand {

    public JoinPollCommand() {
        super("joinpoll", null);
    }

    @Override
    public void execute(CommandEvent event) {
        // The rest of the method calls getPlayer and getSession, so the sender has to be a player.
        event.requireSenderPlayer();

        if (event.size() == 0) {
            event.getPlayer().sendMessage("§c/joinpoll reply [index question]\n§c/joinpoll done");
            return;
        }

        Session session = event.getSession();
        PlayerPoll playerPoll = session.getMetadata("join.poll", PlayerPoll.class);

        if (playerPoll == null) {
            session.sendTranslation("вы.не.проходите.опрос");
            return;
        }

        if (event.has(0, "reply")) {
            event.requireSize(2);

            int questionIndex = event.parseInt(event.arg(1));
            // The bounds are inclusive and zero-based: with 3 questions, indexes 0 to 2 pass.
            event.requireRange(questionIndex, 0, playerPoll.getPoll().getQuestions().size() - 1);
            // The question number shown to the player is one-based, so index 2 appears as question
            // 3.
            int number = questionIndex + 1;

            // The chat listener reads this key and removes it after consuming exactly one message.
            session.setMetadata("join.poll.reply", questionIndex);
            session.sendTranslation("опрос.введите.ответ",
                    "{number}", String.valueOf(number),
                    "{question}", playerPoll.getPoll().getQuestions().get(questionIndex));
        } else if (event.has(0, "done")) {
            // PlayerPoll.start fills the answers list with one null per question, so any remaining
            // null marks an unanswered question.
            if (playerPoll.getAnswers().stream().anyMatch(Objects::isNull)) {
                event.getSender().sendMessage("key:опросы.вы.ответили.не.на.все.вопросы");
                return;
            }
            playerPoll.done();
        } else if (event.has(0, "cancel")) {
            playerPoll.cancel();
        } else {
            event.sendArgumentNotFound();
        }
    }

}
