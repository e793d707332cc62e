/*
 * Registers the openbookjsonkey command, which opens a book built from a JSON text component
 * looked up by message key in the target session's language. Arguments after the key become
 * substitution values. Each value is JSON-escaped so it can sit inside string literals of the
 * translated JSON, and the value right after a literal {product} has its underscores turned into
 * spaces. The filled JSON goes to PlayerUtils.openBookJson, with the same plain-book fallback and
 * sender report as the raw JSON command.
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

import org.json.simple.JSONValue;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class OpenBookJsonKeyCommand extends BukkitCommand {
    public OpenBookJsonKeyCommand() {
        super("openbookjsonkey", "drasavel.libs.command.openbookjsonkey");
    }

    @Override
    public void execute(CommandEvent event) {
        if(event.size() == 0)
        {
            event.getSender().sendMessage("§e==========[OpenBookJsonKey]==========\n" +
                    "§4/openbookjsonkey [player] [message key] [replaced args] §7- показать книгу с TextComponent с формате json, \n" +
                    "                                              §7вариант с переводом по ключу сообщения.\n" +
                    "                                              §7Сгенерировать json можно тут https://minecraft.tools/en/tellraw.php\n" +
                    "                                              §7Пример: /openbookjsonkey Steve не_найдено %name% test");
            return;
        }
        event.requireSize(2);
        Session session = event.getSession(event.arg(0));
        String key = event.arg(1);
        // Values start at index 2, so exactly two arguments give an empty array and the
        // translation is used without substitutions.
        String[] replaced = new String[event.size()-2];
        // The product flag marks that the previous value was {product}. For example, the arguments
        // Steve key {product} Gold_Sword x give the values {product}, Gold Sword, x. The flag
        // clears after one use, so x keeps its underscores.
        boolean product = false;
        for(int i=0;i<replaced.length;i++)
        {
            replaced[i] = JSONValue.escape(event.arg(i+2));
            if(product)
            {
                product = false;
                replaced[i] = replaced[i].replace('_',' ');
            }
            else {
                product = replaced[i].equals("{product}");
            }
        }
        String json = Message.getTranslation(key,session.getLang(),replaced);
        try {
            PlayerUtils.openBookJson(session, json);
        }catch (Exception e)
        {
            PlayerUtils.openBook(session,"Error json format: "+json);
            event.getSender().sendMessage("§cОшибка формата json "+e.getClass().getName()+": "+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    @Nullable
    public Collection<String> tab(CommandEvent event) {
        if (event.size() == 1)
            return event.defaultTabComplete();
        return null;
    }
}
