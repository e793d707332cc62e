/*
 * Answers /help or /? with a help message chosen by game type. The current server name maps to a
 * GameType, and that type's name is appended to a "key:"-prefixed string sent to the sender. The
 * constructor passes a null permission.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player.help;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.core.api.ServerUtils;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class HelpCommand extends BukkitCommand {

    public HelpCommand() {
        super("help", null, "?");
    }



    @Override
    public void execute(CommandEvent event) {
        GameType gameType = GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME);
        event.getSender().sendMessage("key:помощь.help." + gameType.getName());
    }
}
