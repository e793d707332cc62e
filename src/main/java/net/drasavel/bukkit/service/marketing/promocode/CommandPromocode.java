/*
 * Player-only command that requires one argument and passes it, with the sender's session, to
 * PromocodeService, which does the lookup and reward off the main thread.
 */
package net.drasavel.bukkit.service.marketing.promocode;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommandPromocode extends BukkitCommand {

    @Autowired
    private PromocodeService promocodeService;

    public CommandPromocode() {
        super("promocode", null, "promo", "промокод", "промо");
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        Session session = event.getSession();
        // Runs after the player check; arg(0) below relies on this size check having passed.
        event.requireSize(1);
        promocodeService.givePromocode(event.arg(0), session);
    }

}
