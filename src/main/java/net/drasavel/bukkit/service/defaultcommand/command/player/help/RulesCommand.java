/*
 * Sends the rules as a translated message in the sender's language. A dedicated key is used only
 * when the current server is named "2b2t", and a general key is used for every other server.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player.help;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.command.CommandSender;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class RulesCommand extends BukkitCommand {

    public RulesCommand() {
        super("rules", null, "правила");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        CommandSender sender = event.getSender();
        // The server name comparison is exact and case-sensitive.
        if(ServerUtils.CURRENT_SERVER_NAME.equals("2b2t")) {
            sender.sendMessage(Message.getTranslation("правила_игры_2b2t", event.getSenderLang()));
        } else sender.sendMessage(Message.getTranslation("правила_на_сайте", event.getSenderLang()));
    }
}
