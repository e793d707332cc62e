/*
 * Handles the offer command for players. It sends the player a translated prompt to type their
 * offer in chat and flags their session with send-offer, and OfferService's chat handler consumes
 * that flag to store the next chat line as an offer.
 */
package net.drasavel.bukkit.service.staff.offer;

import java.util.Collection;
import java.util.Collections;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OfferCommand extends BukkitCommand {

    @Autowired
    private OfferService offerService;

    public OfferCommand() {
        super("offer", null);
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
        session.sendTranslation("offer.введи_предложение_в_чат");
        // The flag stays set until the player's next chat message that is not already cancelled
        // reaches OfferService, which clears the flag after saving the offer.
        session.setMetadata("send-offer", true);
    }

}
