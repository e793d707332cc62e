/*
 * Registers the openbookjson command, which shows a chosen player a book built from a JSON text
 * component typed on the command line. The first argument picks the session, and the rest are
 * joined into one JSON string and handed to PlayerUtils.openBookJson. If that call throws, the
 * player still gets a plain book showing the raw string, and the sender is told what went wrong.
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
public class OpenBookJsonCommand extends BukkitCommand {
    public OpenBookJsonCommand() {
        super("openbookjson", "drasavel.libs.command.openbookjson");
    }

    @Override
    public void execute(CommandEvent event) {
        // An empty argument list only prints usage, including an example component array, and
        // opens nothing.
        if(event.size() == 0)
        {
            event.getSender().sendMessage("§e==========[OpenBookJson]==========\n" +
                    "§4/openbookjson [player] [json] §7- показать книгу с TextComponent с формате json, \n" +
                    "                                §7Сгенерировать json можно тут https://minecraft.tools/en/tellraw.php\n" +
                    "                                §7Пример: /openbookjson Steve [\"\",{\"text\":\"Welcome\",\"clickEvent\":{\"action\":\"open_url\",\"value\":\"https://google.com\"},\"hoverEvent\":{\"action\":\"open_text\",\"value\":\"adsadsad\"}},{\"text\":\" to Minecraft Tools\\n\\n \"}]");
            return;
        }
        event.requireSize(2);
        Session session = event.getSession(event.arg(0));
        // Everything after the player name is taken as the JSON text, so a component that contains
        // spaces is joined back into one string.
        String json = event.joinArguments(1);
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
