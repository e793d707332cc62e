/*
 * Registers the quests command with two aliases and opens the quest menu for the session that runs
 * it. The command bean exists only when a QuestService bean does.
 */
package net.drasavel.bukkit.service.player.quests;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.player.quests.gui.IndividualGuiMenuQuests;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(QuestService.class)
public class QuestsCommand extends BukkitCommand {
    private final GuiService guiService;

    public QuestsCommand(GuiService guiService) {
        super("quests", null, "que", "квесты");
        this.guiService = guiService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        // The sender check comes before openGui, which uses the event's session to show
        // IndividualGuiMenuQuests.
        event.requireSenderPlayer();
        guiService.openGui(event.getSession(), IndividualGuiMenuQuests.class);

    }
}
