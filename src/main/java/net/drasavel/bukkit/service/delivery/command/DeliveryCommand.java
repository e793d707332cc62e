/*
 * Player command with many aliases that opens the "deliveryman" GUI for the sender's session. It
 * takes no arguments and offers no tab suggestions.
 */
package net.drasavel.bukkit.service.delivery.command;

import java.util.List;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.service.delivery.DeliveryManService;
import net.drasavel.bukkit.service.gui.GuiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(DeliveryManService.class)
@Component
public class DeliveryCommand extends BukkitCommand {
    /**
     * Field injection, so guiService stays null until Spring fills it after construction.
     */
    @Autowired
    private GuiService guiService;

    public DeliveryCommand() {
        // Null is passed as the second argument; every later string is an alias for this command.
        super("delivery", null, "vote", "votes", "deliveryman", "v", "free", "халява", "фри", "hack", "sigma", "reward", "combo");
    }

    @Override
    public List<String> tab(CommandEvent event) {
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();

        guiService.openGui(event.getSession(), "deliveryman");
    }
}
