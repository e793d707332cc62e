/*
 * Declares the "ranks" command with many aliases. When a player runs it, it opens the ranks menu
 * through the injected GuiService. The component exists only when a DonateService bean does. It is
 * marked to be prevented on profiles matching the regex survival-grief.*.
 */
package net.drasavel.bukkit.service.marketing.donate;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.marketing.donate.gui.ranks.IndividualGuiMenuRanks;
import net.drasavel.core.api.PreventProfile;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(DonateService.class)
@PreventProfile(value = "survival-grief.*", regex = true)
@Component
public class DonateCommand extends BukkitCommand {

    @Autowired
    private GuiService guiService;

    public DonateCommand() {
        super("ranks",null,
                "vip", "premium", "pro", "guru", "master", "legend", "донат", "store", "donat", "donate", "hack");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        // Returns null for every input, so the command offers no suggestions of its own.
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        CommandSender sender = event.getSender();
        // The cast relies on requireSenderPlayer having rejected non-player senders.
        Session session = Session.getSession((Player) sender);
        guiService.openGui(session, IndividualGuiMenuRanks.class);
    }
}
