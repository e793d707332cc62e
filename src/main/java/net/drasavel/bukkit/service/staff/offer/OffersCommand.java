/*
 * Opens the shared offers GUI for a player who holds the offers permission, while OfferCommand is
 * the side that submits offers. It takes no arguments and offers no tab completions.
 */
package net.drasavel.bukkit.service.staff.offer;

import java.util.Collection;
import java.util.Collections;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;
import net.drasavel.bukkit.service.staff.offer.gui.OffersGui;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OffersCommand extends BukkitCommand {

    @Autowired
    private OfferService offerService;

    public OffersCommand() {
        super("offers", "drasavel.libs.command.offers");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {
        CommandSender sender = event.getSender();
        event.requireSenderPlayer();
        Player player = (Player) sender;
        Session session = Session.getSession(player);
        // Goes through the static DefaultNewGuiService instance rather than the injected
        // OfferService. It opens the singleton GUI that OfferService registered under
        // OffersGui.class.
        DefaultNewGuiService.getInstance().openSingletonGui(session,OffersGui.class);
    }

}
