/*
 * Registers the "free_donate" menu factory when the bean is constructed and listens to chat to
 * finish the invite step. The menu's gold-nugget item sets the "click_item_inviteme" session flag.
 * The flagged player's next chat line is then cancelled, replayed as the argument of an "inviteme"
 * command, and the flag is cleared.
 */
package net.drasavel.bukkit.service.freedonate;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.freedonate.gui.IndividualGuiMenuFreeDonate;
import net.drasavel.bukkit.service.gui.GuiService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FreeDonateService extends BukkitConfigurableService implements Listener {

    @Autowired
    private GuiService guiService;

    @Override
    public void afterConfigReload() {
    }

    @PostConstruct
    private void onEnable() {
        // This key must match the one CommandFreeDonate passes to openGui.
        guiService.registerGui("free_donate", IndividualGuiMenuFreeDonate::new);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onChatEvent(PlayerChatEvent event) {
        Session user = Session.getSession(event.getPlayer());
        if (user.hasMetadata("click_item_inviteme")) {
            // Cancelling keeps the typed inviter name out of public chat.
            event.setCancelled(true);
            String msg = event.getMessage();
            user.getPlayer().performCommand("inviteme " + msg);
            // Clearing the flag after the command makes the capture one-shot, so only the first
            // message after the click is redirected.
            user.removeMetadata("click_item_inviteme");
        }
    }
}
