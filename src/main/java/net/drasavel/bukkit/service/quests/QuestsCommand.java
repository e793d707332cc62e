/*
 * Player command, created only when a QuestService bean exists, that opens the quest menu
 * QuestService registers under the IndividualGuiMenuQuests class.
 */
package net.drasavel.bukkit.service.quests;

import java.util.Collection;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.quests.gui.IndividualGuiMenuQuests;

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
        // Returns null rather than an empty list of suggestions.
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        // Called before opening the menu, which is opened for the sender's session.
        event.requireSenderPlayer();
        guiService.openGui(event.getSession(), IndividualGuiMenuQuests.class);
    }

}
