/*
 * Defines the player-only command that opens the caller's daily-reward menu through the GuiService
 * handed in when DailyRewardService registers it.
 */
package net.drasavel.bukkit.service.marketing.dailyreward;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.marketing.dailyreward.gui.IndividualGuiMenuRewards;
import net.drasavel.core.api.PreventProfile;

@PreventProfile(value = {"2b2t.*", "survival-lucky.*"}, regex = true)
public class DailyRewardCommand extends BukkitCommand {

    private final GuiService guiService;

    public DailyRewardCommand(final GuiService guiService) {
        // The arguments are the command name, a permission node and one extra label.
        super("dailyreward", "drasavel.libs.command.dailyreward", "dr");

        this.guiService = guiService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        // Comes first because the next line opens the menu for the sender's Session.
        event.requireSenderPlayer();
        guiService.openGui(event.getSession(), IndividualGuiMenuRewards.class);
    }

}
