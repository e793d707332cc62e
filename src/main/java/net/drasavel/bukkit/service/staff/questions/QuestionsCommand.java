/*
 * Provides the questions command, with aliases reports and q, which opens the paged questions GUI
 * for staff. A clear subcommand deletes stored questions through QuestionsService, either all of
 * them or only those containing the given text. The command is created only when a
 * QuestionsService bean exists.
 */
package net.drasavel.bukkit.service.staff.questions;

import java.util.Collection;
import java.util.Collections;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.staff.questions.gui.IndividualGuiMenuQuestions;

import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(QuestionsService.class)
@Component
public class QuestionsCommand extends BukkitCommand {

    @Autowired
    private GuiService guiService;
    @Autowired
    private QuestionsService questionsService;

    QuestionsCommand() {
        super("questions", "drasavel.libs.command.questions", "reports", "q");
    }

    @Nullable
    @Override
    public Collection<String> tab(CommandEvent event) {
        // With no arguments typed yet, this suggests the clear subcommand. After one argument, it
        // shows a hint string in place of a real completion.
        if (event.size() == 0) {
            return Collections.singleton("clear");
        }
        if (event.size() == 1) {
            return Collections.singleton("введи текст или его часть для удаления");
        }
        return super.tab(event);
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        Session session = event.getSession();
        String arg = event.getNullableArg(0);
        // Without the clear permission, clear falls through and the GUI opens instead, the same as
        // for any other argument.
        if (arg != null && arg.equalsIgnoreCase("clear") && session.hasPermission("drasavel.libs.command.questions.clear")) {
            String example = event.joinArguments(1);
            // Everything after clear is joined into one search text. A null or empty result
            // deletes every question; otherwise only questions whose text contains it are deleted.
            if (example == null || example.isEmpty()){
                questionsService.clear(session);
            } else {
                questionsService.clear(session, example);
            }
            return;
        }
        guiService.openGuiPages(session, IndividualGuiMenuQuestions.class);
    }
}
