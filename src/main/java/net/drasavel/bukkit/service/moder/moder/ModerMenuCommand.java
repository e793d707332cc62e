/*
 * Registers the modermenu command, with alias mm and a permission node, which opens the moderator
 * tool menu for the sender's session.
 */
package net.drasavel.bukkit.service.moder.moder;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.service.gui.GuiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ModerMenuCommand extends BukkitCommand {

    @Autowired
    private GuiService guiService;

    public ModerMenuCommand() {
        super("modermenu", "drasavel.moderate.menu", "mm");
    }

    @Override
    public void execute(CommandEvent e) {
        // Stops non-player senders before getSession is used below.
        e.requireSenderPlayer();
        guiService.openGui(e.getSession(), IndividualGuiMenuModer.class);
    }
}
