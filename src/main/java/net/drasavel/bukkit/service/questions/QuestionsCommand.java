/*
 * Opens the paged menu of open questions for the player who runs the command. Every invocation
 * goes straight to GuiService, with no arguments read.
 */
package net.drasavel.bukkit.service.questions;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.questions.gui.IndividualGuiMenuQuestions;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

/**
 * Registered only when QuestionsService exists as a bean. Runs as /questions, /reports or /q and
 * needs the drasavel.libs.command.questions permission.
 */
@ConditionalOnBean(QuestionsService.class)
@Component
public class QuestionsCommand extends BukkitCommand {

    /**
     * Field-injected by Spring, so it is null if the command is constructed outside the container.
     */
    @Autowired
    private GuiService guiService;

    QuestionsCommand() {
        super("questions", "drasavel.libs.command.questions",
                "reports", "q");
    }

    @Override
    public void execute(CommandEvent event) {
        // Checked before the session lookup, so the GUI is only opened for a player sender.
        event.requireSenderPlayer();
        Session session = event.getSession();

        guiService.openGuiPages(session, IndividualGuiMenuQuestions.class);
    }
}
