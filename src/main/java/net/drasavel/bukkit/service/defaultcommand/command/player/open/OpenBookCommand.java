/*
 * Registers the openbook command, which shows a chosen player a book whose page holds the rest of
 * the command line as plain text. With no arguments it only sends usage text to the sender;
 * otherwise it resolves the target session from the first argument, joins the remaining arguments
 * and opens the book through PlayerUtils.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player.open;

import java.util.Collection;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.util.PlayerUtils;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class OpenBookCommand extends BukkitCommand {

    public OpenBookCommand() {
        super("openbook", "drasavel.libs.command.openbook");
    }

    @Override
    public void execute(CommandEvent event) {
        if(event.size() == 0)
        {
            event.getSender().sendMessage("§e==========[OpenBook]==========\n" +
                    "§4/openbook [player] [] §7- показать книгу с указанным текстом , \n" +
                    "                                §7Пример: /openbook Steve привет как дела");
            return;
        }
        // The size check comes before arg(0) and joinArguments(1) are read, so it guards the
        // player name and the text that follow.
        event.requireSize(2);
        Session session = event.getSession(event.arg(0));
        String text = event.joinArguments(1);
        PlayerUtils.openBook(session,text);
    }

    @Override
    @Nullable
    public Collection<String> tab(CommandEvent event) {
        // Completion is offered only while the first argument, the player, is being typed; for
        // later words this returns null.
        if (event.size() == 1)
            return event.defaultTabComplete();
        return null;
    }
}
