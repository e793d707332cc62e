/*
 * Registers the openbookkey command, which opens a plain-text book holding a translated message
 * looked up by key in the target session's language. The first argument picks the session, the
 * second is the key, and the rest are substitution values passed to Message.getTranslation. It
 * follows the JSON key command, but the values are not escaped and there is no error fallback.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player.open;

import java.util.Collection;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.Message;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class OpenBookKeyCommand extends BukkitCommand {

    public OpenBookKeyCommand() {
        super("openbookkey", "drasavel.libs.command.openbookkey");
    }

    @Override
    public void execute(CommandEvent event) {
        if(event.size() == 0)
        {
            event.getSender().sendMessage("§e==========[OpenBookKey]==========\n" +
                    "§4/openbookkey [player] [message key] [replaced args] §7- показать книгу с содержимым по ключу сообщения, \n" +
                    "                                              §7Пример: /openbookkey Steve не_найдено %name% test");
            return;
        }
        event.requireSize(2);
        Session session = event.getSession(event.arg(0));
        String key = event.arg(1);
        // Substitution values begin after the player and the key, so with exactly two arguments
        // the array is empty.
        String[] replaced = new String[event.size()-2];
        boolean product = false;
        for(int i=0;i<replaced.length;i++)
        {
            replaced[i] = event.arg(i+2);
            // The value right after a {product} marker has its underscores replaced by spaces,
            // which lets a multiword name be passed as one argument. Because the flag then resets,
            // a second {product} in that slot is treated as a value, not as a marker.
            if(product)
            {
                product = false;
                replaced[i] = replaced[i].replace('_',' ');
            }
            else {
                product = replaced[i].equals("{product}");
            }
        }
        String message = Message.getTranslation(key,session.getLang(),replaced);
        PlayerUtils.openBook(session,message);
    }

    @Override
    @Nullable
    public Collection<String> tab(CommandEvent event) {
        if (event.size() == 1)
            return event.defaultTabComplete();
        return null;
    }
}
