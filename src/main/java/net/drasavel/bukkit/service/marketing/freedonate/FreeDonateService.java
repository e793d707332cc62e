/*
 * Registers the free-donate menu factory when the bean is built. It also turns the next chat line
 * of a player who pressed the invite button into an inviteme command. The menu's invite item sets
 * the "click_item_inviteme" session flag, and this listener consumes it.
 */
package net.drasavel.bukkit.service.marketing.freedonate;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.marketing.freedonate.gui.IndividualGuiMenuFreeDonate;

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
        guiService.registerGui("free_donate", IndividualGuiMenuFreeDonate::new);
    }


    @EventHandler(priority = EventPriority.HIGHEST)
    public void onChatEvent(PlayerChatEvent event) {
        Session user = Session.getSession(event.getPlayer());
        if (user.hasMetadata("click_item_inviteme")) {
            // The chat line is cancelled so the typed name is not broadcast. The whole message
            // becomes the command argument. The flag is then cleared so only one message is
            // captured.
            event.setCancelled(true);
            String msg = event.getMessage();
            user.getPlayer().performCommand("inviteme " + msg);
            user.removeMetadata("click_item_inviteme");
        }
    }
}
