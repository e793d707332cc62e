/*
 * Broadcasts the "чат_очищен" message through MessageUtils, with the sending player's display name
 * in place of %player%. Only players can run it, and tab completion offers nothing.
 */
package net.drasavel.bukkit.service.defaultcommand.command.moderate;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.util.MessageUtils;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class ClsCommand extends BukkitCommand {
    public ClsCommand() {
        super("cls", "drasavel.permission.command.bukkit.cls");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        MessageUtils.broadcast("чат_очищен","%player%", event.getPlayer().getDisplayName());
    }
}
