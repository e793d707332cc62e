/*
 * Grants a reward by running a list of console commands for an online player. give resolves the
 * player's session, fills the {player} and {server} placeholders in each command and dispatches it
 * as the console sender. getName gives a label from a translation key or, when there is none, the
 * raw command list.
 */
package net.drasavel.bukkit.service.content.defaultcontents;

import java.util.List;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.api.Session;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Bukkit;

public class CommandsContent implements Content {

    private static final Logger log = Logger.getLogger(CommandsContent.class.getName());

    private final String key;
    private final List<String> commands;
    private final String nameKey;


    public CommandsContent(String key, List<String> commands, @Nullable String nameKey){
        this.key = key;
        this.commands = commands;
        this.nameKey = nameKey;
    }

    /**
     * Plain text replacement, so every occurrence is substituted, and a command with neither
     * placeholder passes through unchanged.
     */
    private String replaceParamsCommand(String command, Session session){
        return command.replace("{player}", session.getPlayer().getName())
                .replace("{server}", ServerUtils.CURRENT_SERVER_NAME);
    }

    @Override
    public void give(int playerId) {
        Session session = Session.getSession(playerId);
        // The session supplies the player name, so give fails at once for a player who has no
        // session.
        if (session == null)
            throw new UnsupportedOperationException("player id = " + playerId + " content = " +  getName(Lang.RU));
        for (String command : commands) {
            // Each command is tried on its own: a failure is logged and the remaining commands
            // still run.
            try {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), replaceParamsCommand(command, session));
            } catch (Exception e){
                log.severe("ошибка выполнения команды "+command+" в контенте " + getName(Lang.RU)+
                        " для игрока " + session.getPlayer().getName());
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getName(Lang lang) {
        if (nameKey != null)
            return Message.getTranslation(nameKey, lang).split("\n")[0];
        return commands.toString();
    }

    @Override
    public String getKey() {
        return key;
    }

}
