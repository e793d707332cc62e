/*
 * Grants a reward by running a fixed list of console commands for one online player, with
 * placeholders filled in on every call. give needs a live Session for the player id, and it sends
 * each command to the console separately. A failure in one command is logged and does not stop the
 * ones after it. getName supplies the display text for the reward.
 */
package net.drasavel.bukkit.service.gamesystems.content.defaultcontents;

import java.util.List;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.content.ContentType;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

public class ContentCommands extends DefaultContent {
    private static final Logger log = Logger.getLogger(ContentCommands.class.getName());
    private final List<String> commands;
    private final String nameKey;

    public ContentCommands(String key, List<String> commands, @Nullable String nameKey) {
        super(key, ContentType.COMMANDS);
        this.commands = commands;
        this.nameKey = nameKey;
    }

    /**
     * Заменить шаблоны {player}, {server} в командах на переданные объекты
     */
    private String replaceParamsCommand(String command, Session session) {
        // Every occurrence is replaced, e.g. "give {player} diamond 1" for player Steve becomes
        // "give Steve diamond 1".
        return command
                .replace("{player}", session.getPlayer().getName())
                .replace("{server}", ServerUtils.CURRENT_SERVER_NAME);
    }

    @Override
    public void give(int playerId) {
        Session session = Session.getSession(playerId);

        // Without a session there is no Player name to substitute, so no command runs and the call
        // throws with the id and the Russian name.
        if (session == null) {
            throw new UnsupportedOperationException("player id = " + playerId + " content = " + getName(Lang.RU));
        }

        for (String command: commands) {
            // Each command has its own try, so an exception skips only that command.
            try {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), replaceParamsCommand(command, session));
            } catch (Exception e) {
                log.severe("ошибка выполнения команды " + command + " в контенте " + getName(Lang.RU) + " для игрока " + session.getPlayer().getName());
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getName(Lang lang) {
        if (nameKey != null) {
            // Only the first line of a multi-line translation is used as the name.
            return Message.getTranslation(nameKey, lang).split("\n")[0];
        } else {
            // With no name key, the name is the list's text form, such as "[cmd1, cmd2]".
            return commands.toString();
        }
    }

    @Override
    public void addPrize(ItemStack itemStack) {

    }
}
